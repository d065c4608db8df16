/*
 * Stand-in for the device SDK's config struct base class; not the vendor's code.
 */
package com.hikvision.netsdk;

/**
 * 各配置结构体的基类
 */
public abstract class NET_DVR_CONFIG {
}
