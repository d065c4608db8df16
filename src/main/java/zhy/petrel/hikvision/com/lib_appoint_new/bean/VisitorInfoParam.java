/*
 * Collects the values entered in the appointment form: visitor name, phone, open count as a
 * string, and validity as a plain number of minutes. By contrast, AppointmentInfoParam carries the
 * period back as a string with an "m" prefix. All fields start null or 0 until set.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.bean;

/**
 * 访客邀约表单，提交 visitorAppointForDynamicQrCode 的参数
 */
public class VisitorInfoParam {
    private String visitorName;
    private String phone;
    /** 可开门次数 "1"-"4" */
    private String openCount;
    /** 有效期（分钟） */
    private long peroid;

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

    public String getOpenCount() {
        return openCount;
    }

    public void setOpenCount(String openCount) {
        this.openCount = openCount;
    }

    public long getPeroid() {
        return peroid;
    }

    public void setPeroid(long peroid) {
        this.peroid = peroid;
    }
}
