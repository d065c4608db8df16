/*
 * Stand-in for the device SDK's ISAPI reply struct; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 透传 ISAPI 应答：lpOutBuffer 前 dwReturnedXMLSize 个字节是应答 XML（UTF-8）
 */
public class NET_DVR_XML_CONFIG_OUTPUT extends NET_DVR_CONFIG {
    public byte[] lpOutBuffer = new byte[10240];
    public int dwOutBufferSize;
    public int dwStatusSize;
    public int dwReturnedXMLSize;
}
