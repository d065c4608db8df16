/*
 * Holds the reply to an appointment-list request: a numeric status, a description, and an
 * AppointmentParams with the total and the visitors.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

/**
 * 访客预约列表返回信息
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
