/*
 * Stand-in for the device SDK's video-call command struct (cmd 16036); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 可视对讲呼叫指令
 */
public class NET_DVR_VIDEO_CALL_PARAM extends NET_DVR_CONFIG {
    /** 2 接听，3 结束呼叫，5 挂断；或 呼叫号*10+2 / 呼叫号*10+5 */
    public int dwCmdType;
}
