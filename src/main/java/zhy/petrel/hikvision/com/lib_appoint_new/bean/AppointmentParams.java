/*
 * Pairs a count, total, with a list of AppointmentInfoParam entries through plain getters and
 * setters. Nothing ties the two together, so total need not equal the list size.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

import java.util.List;

/**
 * 访客预约列表Bean
 *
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

    public void setVisitors(
            List<AppointmentInfoParam> visitors) {
        this.visitors = visitors;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
