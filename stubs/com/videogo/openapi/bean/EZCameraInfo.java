/*
 * Stand-in for the EZVIZ cloud SDK's camera bean; not the vendor's code.
 */
package com.videogo.openapi.bean;

/**
 * 云端通道（摄像机）信息
 */
public class EZCameraInfo {

    private String mDeviceSerial;
    private String mCameraName;
    private int mCameraNo;

    public EZCameraInfo() {
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    public int getCameraNo() {
        return mCameraNo;
    }

    public void setCameraNo(int cameraNo) {
        mCameraNo = cameraNo;
    }
}
