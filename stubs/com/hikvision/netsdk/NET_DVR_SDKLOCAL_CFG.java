/*
 * Stand-in for the device SDK's local SDK config struct; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * SDK 本地配置
 */
public class NET_DVR_SDKLOCAL_CFG extends NET_DVR_CONFIG {
    /** 能力集解析：0 不解析，1 解析 */
    public byte byEnableAbilityParse;
}
