/*
 * Stand-in for the EZVIZ cloud SDK's alarm-message bean; not the vendor's code.
 */
package com.videogo.openapi.bean;

/**
 * 告警消息。云端每次查询都给出新的对象，改本地对象不影响云端
 */
public class EZAlarmInfo {

    private String mAlarmId;
    private String mDeviceSerial;
    private int mAlarmType;
    private String mAlarmName;
    /** yyyy-MM-dd HH:mm:ss */
    private String mAlarmStartTime;
    /** 0 未读，1 已读 */
    private int mIsRead;

    public EZAlarmInfo() {
    }

    public String getAlarmId() {
        return mAlarmId;
    }

    public void setAlarmId(String alarmId) {
        mAlarmId = alarmId;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public void setAlarmType(int alarmType) {
        mAlarmType = alarmType;
    }

    public String getAlarmName() {
        return mAlarmName;
    }

    public void setAlarmName(String alarmName) {
        mAlarmName = alarmName;
    }

    public String getAlarmStartTime() {
        return mAlarmStartTime;
    }

    public void setAlarmStartTime(String alarmStartTime) {
        mAlarmStartTime = alarmStartTime;
    }

    public int getIsRead() {
        return mIsRead;
    }

    public void setIsRead(int isRead) {
        mIsRead = isRead;
    }
}
