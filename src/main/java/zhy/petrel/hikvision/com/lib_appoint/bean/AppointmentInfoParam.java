/*
 * Carries one appointment as read from the platform and exposes each field through a getter.
 * AppointmentListAdapter uses the visitor name, the start and end times and visitorStatus for its
 * child rows. VisitorAppointResponse returns one of these after an add or modify.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

/**
 * 一条访客预约
 */
public class AppointmentInfoParam {
    private String visitorName;
    /** 1-男 2-女 */
    private String sex;
    private String phoneNumber;
    private String carNumber;
    private String identityName;
    private String identityId;
    /**
     * An int, so it reads 0 unless a value is set.
     */
    private int population;
    private String purpose;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
    private String visitorID;
    /** 1-VIP */
    private String isVip;
    private String orderID;
    private String credentials;
    private String credentialsType;
    /** 二维码地址，经 getPic 取图 */
    private String barCodeUrl;
    /**
     * A numeric code held as a string; AppointmentListAdapter parses it as an index into its
     * status text array.
     */
    private String visitorStatus;

    public String getVisitorName() {
        return visitorName;
    }

    public String getSex() {
        return sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getIdentityId() {
        return identityId;
    }

    public int getPopulation() {
        return population;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getVisitorID() {
        return visitorID;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getCredentials() {
        return credentials;
    }

    public String getCredentialsType() {
        return credentialsType;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public String getVisitorStatus() {
        return visitorStatus;
    }

    @Override
    public String toString() {
        // Includes only the name, order id, times and status, leaving the phone, car and
        // credential fields out of the text.
        return "AppointmentInfoParam [visitorName=" + visitorName + ", orderID=" + orderID
                + ", startTime=" + startTime + ", endTime=" + endTime + ", visitorStatus=" + visitorStatus + "]";
    }
}
