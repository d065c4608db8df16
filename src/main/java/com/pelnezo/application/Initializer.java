/*
 * Builds the parking host from the bound server's address and port and stores it through
 * Config.setMspHost; every parking URL starts with that host, so initialize must run before those
 * URLs are built or they get an empty host.
 */
package com.pelnezo.application;

import android.content.Context;

import zhy.petrel.hikvision.com.lib_common.utils.StringUtils;

/**
 * 停车模块初始化：设置平台地址
 */
public class Initializer {

    private static Initializer sInstance;

    private Initializer() {
    }

    public static synchronized Initializer getInstance() {
        if (sInstance == null) {
            sInstance = new Initializer();
        }
        return sInstance;
    }

    /**
     * 应用启动时调用，取已绑定平台的地址
     */
    public static void initialize(Context context) {
        zhy.petrel.hikvision.com.lib_common.data.Config config =
                zhy.petrel.hikvision.com.lib_common.data.Config.getIns();
        getInstance().setHostAddress(config.getServerAddress(), config.getServerPort());
    }

    /**
     * 设置平台地址与端口，停车接口与页面都在此地址下
     */
    public void setHostAddress(String address, String port) {
        if (StringUtils.isStrEmpty(address)) {
            Config.setMspHost("");
        } else if (StringUtils.isStrEmpty(port)) {
            Config.setMspHost(address);
        } else {
            Config.setMspHost(address + ":" + port);
        }
    }
}
