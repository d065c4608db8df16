/*
 * Data bean for an indoor unit, Serializable so that ZHYNewFragment can pass it through an Intent
 * extra. Its serial is the key for scene, arming and lift requests, and it is copied into Config
 * together with addSuccess.
 */
package zhy.petrel.hikvision.com.lib_zhy.bean;

import java.io.Serializable;

/**
 * 室内机：平台 getInnerPhoneList / getDoorPhoneList 返回，经 Intent 传给 IndoorDetailActivity
 */
public class InnerDoorDevice implements Serializable {
    private String deviceSerial;
    private String deviceName;
    private boolean addSuccess;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isAddSuccess() {
        return addSuccess;
    }

    public void setAddSuccess(boolean addSuccess) {
        this.addSuccess = addSuccess;
    }
}
