/*
 * Holds one appointment-list result: the total count and the visitors in this reply.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

import java.util.List;

/**
 * 访客预约列表Bean
 */
public class AppointmentParams {
    private int total;
    private List<AppointmentInfoParam> visitors;

    public int getTotal() {
        return total;
    }

    public List<AppointmentInfoParam> getVisitors() {
        return visitors;
    }
}
