/*
 * Stand-in for the device SDK's ISAPI request struct; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 透传 ISAPI 请求：请求行（如 "GET /ISAPI/...\r\n"）与请求体
 */
public class NET_DVR_XML_CONFIG_INPUT extends NET_DVR_CONFIG {
    public byte[] lpRequestUrl = new byte[1024];
    public int dwRequestUrlLen;
    public byte[] lpInBuffer = new byte[10240];
    public int dwInBufferSize;
}
