/*
 * Stand-in for the EZVIZ cloud SDK's listener interfaces; not the vendor's code.
 */
package com.videogo.openapi;

/**
 * SDK 回调接口
 */
public class EZOpenSDKListener {

    /**
     * 语音留言数据回调
     */
    public interface EZLeaveMessageFlowCallback {
        /**
         * @param index 数据块序号，从 0 开始
         * @param data 音频数据（WAV）
         * @param length data 的有效长度
         * @param msgId 留言编号
         */
        void onLeaveMessageFlowCallback(int index, byte[] data, int length, String msgId);
    }
}
