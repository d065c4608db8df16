/*
 * Holds the reply to adding or modifying an appointment: a status, a description and the single
 * resulting appointment in Params.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

/**
 * 访客预约（新增/修改）返回信息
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
