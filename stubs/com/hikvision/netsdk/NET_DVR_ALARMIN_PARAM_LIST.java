/*
 * Stand-in for the device SDK's zone-list struct (cmd 2227); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 防区参数列表；全 0 的项表示列表结束
 */
public class NET_DVR_ALARMIN_PARAM_LIST extends NET_DVR_CONFIG {
    public static final int MAX_ZONE_NUM = 64;

    public NET_DVR_SINGLE_ALARMIN_PARAM[] struSingleAlarmInParam = new NET_DVR_SINGLE_ALARMIN_PARAM[MAX_ZONE_NUM];

    public NET_DVR_ALARMIN_PARAM_LIST() {
        for (int i = 0; i < MAX_ZONE_NUM; i++) {
            struSingleAlarmInParam[i] = new NET_DVR_SINGLE_ALARMIN_PARAM();
        }
    }
}
