/*
 * Stand-in for the device SDK's caller-info struct (cmd 16033); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 呼叫者信息
 */
public class NET_DVR_CALLER_INFO extends NET_DVR_CONFIG {
    /** 设备类型（门口机类型） */
    public byte byDevType;
    public byte byZoneNo;
    public short wBuildingNo;
    public byte byUnitNo;
    public short wFloorNo;
    /** 设备号（门口机号） */
    public byte byDevNo;
}
