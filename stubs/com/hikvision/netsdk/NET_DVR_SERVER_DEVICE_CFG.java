/*
 * Stand-in for the device SDK's door-station entry struct; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 一台门口机
 */
public class NET_DVR_SERVER_DEVICE_CFG extends NET_DVR_CONFIG {
    public static final int NAME_LEN = 32;

    /** 名称，UTF-8，其后补 0 */
    public byte[] byDeviceName = new byte[NAME_LEN];
    /** 门口机号 */
    public byte byDeviceID;
    public byte byDeviceType;
}
