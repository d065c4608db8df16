/*
 * Stand-in for the device SDK's call-status struct (cmd 16034); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 呼叫状态
 */
public class NET_DVR_CALL_STATUS extends NET_DVR_CONFIG {
    /** 1 无呼叫，2 响铃（可接听），3 通话中 */
    public byte byCallStatus;
}
