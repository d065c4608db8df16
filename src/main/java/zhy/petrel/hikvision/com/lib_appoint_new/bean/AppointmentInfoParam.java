/*
 * Describes one visitor appointment as received from the platform. Create time, period, visitor
 * name, phone, open count and barcode URL are all held as strings. Create time, max lock time and
 * barcode URL have getters only, so they are set only when the object is populated reflectively,
 * for example by Gson.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

/**
 * 一条访客邀约（动态二维码）
 */
public class AppointmentInfoParam {
    /** yyyy-MM-dd HH:mm */
    private String createTime;
    /** 有效期，列表中为 "m分钟数" */
    private String period;
    private String visitorName;
    private String phone;
    /** 可开门次数 1-4 */
    private String maxLockTime;
    /** 二维码地址，经 getPic 取图 */
    private String barCodeUrl;

    public String getCreateTime() {
        return createTime;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMaxLockTime() {
        return maxLockTime;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    /**
     * Used in AppointmentInfoActivity's log; it includes only the name, create time and period,
     * not the phone or barcode URL.
     */
    @Override
    public String toString() {
        return "AppointmentInfoParam [visitorName=" + visitorName + ", createTime=" + createTime
                + ", period=" + period + "]";
    }
}
