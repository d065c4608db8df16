/*
 * Stand-in for the device SDK's gateway-control struct (cmd 16009); not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 门禁控制
 */
public class NET_DVR_CONTROL_GATEWAY extends NET_DVR_CONFIG {
    /** 0 关，1 开，2 常开，3 常关 */
    public byte byCommand;
    public byte byLockType;
    /** 门禁序号 */
    public int dwGatewayIndex;
    public byte byControlType;
}
