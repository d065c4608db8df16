/*
 * Holds the appointment list response: a status code, a description and an AppointmentParams body,
 * exposed read-only with field names as they stand for a reflective JSON mapper to fill.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

/**
 * 访客邀约列表返回信息
 */
public class AppointmentInfo {
    private int Status;
    private String Description;
    private AppointmentParams Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public AppointmentParams getParams() {
        return Params;
    }
}
