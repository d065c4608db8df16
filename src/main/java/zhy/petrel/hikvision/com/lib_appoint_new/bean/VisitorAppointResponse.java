/*
 * Holds the response to an appointment request: status, description and the created appointment as
 * an AppointmentInfoParam body, read-only.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

/**
 * 访客邀约返回信息
 */
public class VisitorAppointResponse {
    private int Status;
    private String Description;
    private AppointmentInfoParam Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public AppointmentInfoParam getParams() {
        return Params;
    }
}
