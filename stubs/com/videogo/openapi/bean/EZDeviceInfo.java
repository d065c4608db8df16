/*
 * Stand-in for the EZVIZ cloud SDK's device bean; not the vendor's code.
 */
package com.videogo.openapi.bean;

/**
 * 云端设备信息
 */
public class EZDeviceInfo {

    private String mDeviceSerial;
    private String mDeviceName;
    private String mDeviceType;
    private String mDeviceVersion;
    /** 1 在线，2 不在线 */
    private int mStatus;

    public EZDeviceInfo() {
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        mDeviceVersion = deviceVersion;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
