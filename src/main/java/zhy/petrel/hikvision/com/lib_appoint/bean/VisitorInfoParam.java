/*
 * Collects the fields of a visitor appointment form through plain setters and getters before the
 * form is submitted. One object serves both a new appointment and a change to an existing one, and
 * operateType tells them apart. Most fields are strings. visitorIdentityID, population and
 * operateType are ints, so they read 0 until set: no identity chosen, zero people and a new
 * appointment.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

/**
 * 访客预约表单，提交 visitorAppoint 的参数
 */
public class VisitorInfoParam {
    private String visitorID;
    private String visitorName;
    /** 1-男 2-女 */
    private String visitorSex;
    private String phoneNumber;
    private String carNumber;
    /** 0 表示未选身份 */
    private int visitorIdentityID;
    private String identityName;
    /**
     * Kept as a string like isVip in AppointmentInfoParam, where 1 marks a VIP.
     */
    private String isVip;
    private int population;
    private String reason;
    private String startTime;
    private String endTime;
    /**
     * visitorSyscode, cardNum and registerID have getters only, so within this class they stay
     * null.
     */
    private String visitorSyscode;
    private String cardNum;
    private String registerID;
    private String credentials;
    private String credentialsType;
    private String orderID;
    /** 0-新增 1-修改 */
    private int operateType;

    public String getVisitorID() {
        return visitorID;
    }

    public void setVisitorID(String visitorID) {
        this.visitorID = visitorID;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorSex() {
        return visitorSex;
    }

    public void setVisitorSex(String visitorSex) {
        this.visitorSex = visitorSex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public int getVisitorIdentityID() {
        return visitorIdentityID;
    }

    public void setVisitorIdentityID(int visitorIdentityID) {
        this.visitorIdentityID = visitorIdentityID;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public int getPopulation() {
        return population;
    }

    /**
     * Stored as given, with no range check here.
     */
    public void setPopulation(int population) {
        this.population = population;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Stored as given, without checking it against endTime.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVisitorSyscode() {
        return visitorSyscode;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getRegisterID() {
        return registerID;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getCredentialsType() {
        return credentialsType;
    }

    public void setCredentialsType(String credentialsType) {
        this.credentialsType = credentialsType;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getOperateType() {
        return operateType;
    }

    /**
     * Any int is stored; only 0 and 1 carry a meaning here.
     */
    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    @Override
    public String toString() {
        // Leaves out the reason, the VIP flag, the identity name, the credentials and the fields
        // that have getters only.
        return "VisitorInfoParam [visitorName=" + visitorName + ", visitorSex=" + visitorSex
                + ", phoneNumber=" + phoneNumber + ", carNumber=" + carNumber
                + ", visitorIdentityID=" + visitorIdentityID + ", population=" + population
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", orderID=" + orderID + ", operateType=" + operateType + "]";
    }
}
