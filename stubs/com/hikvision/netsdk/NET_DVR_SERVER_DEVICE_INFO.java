/*
 * Stand-in for the device SDK's door-station list struct (cmd 16035); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 室内机关联的门口机列表
 */
public class NET_DVR_SERVER_DEVICE_INFO extends NET_DVR_CONFIG {
    public static final int MAX_DEVICE_NUM = 64;

    public int dwDeviceNum;
    public NET_DVR_SERVER_DEVICE_CFG[] struDeviceCfg = new NET_DVR_SERVER_DEVICE_CFG[MAX_DEVICE_NUM];

    public NET_DVR_SERVER_DEVICE_INFO() {
        for (int i = 0; i < MAX_DEVICE_NUM; i++) {
            struDeviceCfg[i] = new NET_DVR_SERVER_DEVICE_CFG();
        }
    }
}
