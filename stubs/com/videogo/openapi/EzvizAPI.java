/*
 * Stand-in for the EZVIZ cloud SDK's player factory; not the vendor's code.
 */
package com.videogo.openapi;

/**
 * 创建播放器。SDK 未初始化或序列号为空时返回 null
 */
public class EzvizAPI {

    private static final EzvizAPI mInstance = new EzvizAPI();

    private EzvizAPI() {
    }

    public static EzvizAPI getInstance() {
        return mInstance;
    }

    /**
     * @param cameraNo 通道号
     * @param videoLevel 清晰度
     */
    public EZPlayer createPlayerWithDeviceSerial(String deviceSerial, int cameraNo, int videoLevel) {
        if (EZOpenSDK.getInstance() == null || deviceSerial == null || deviceSerial.isEmpty()) {
            return null;
        }
        EZPlayer player = new EZPlayer(deviceSerial, cameraNo, videoLevel);
        EzvizCloud.addPlayer(player);
        return player;
    }

    /**
     * 通道 1 的播放器
     */
    public EZPlayer createPlayer(String deviceSerial, int videoLevel) {
        return createPlayerWithDeviceSerial(deviceSerial, 1, videoLevel);
    }
}
