/*
 * Stand-in for the device SDK's single-zone struct; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 一个防区的参数
 */
public class NET_DVR_SINGLE_ALARMIN_PARAM extends NET_DVR_CONFIG {
    public short wZoneNo;
    /** 探测器类型：0 紧急按钮，1 门磁，2 烟感，3 主动红外，4 被动红外，0xb 气感，0xe 门锁，0xf 水浸 */
    public short wDetectorType;
    /** 0 撤防，1 布防 */
    public byte byAlarmType;
    /** 0 即时，1 24 小时，2 延时 */
    public byte byType;
    /** 进入延时，秒 */
    public short wInDelay;
    /** 退出延时，秒 */
    public short wOutDelay;
}
