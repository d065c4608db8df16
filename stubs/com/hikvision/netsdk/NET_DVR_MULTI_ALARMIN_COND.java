/*
 * Stand-in for the device SDK's zone-query condition struct (cmd 2227); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 防区查询条件：-1 表示不用的项
 */
public class NET_DVR_MULTI_ALARMIN_COND extends NET_DVR_CONFIG {
    public static final int MAX_ZONE_NUM = 64;

    public int[] iZoneNo = new int[MAX_ZONE_NUM];
}
