/*
 * Groups the audio engine's callback interfaces, each extending the empty AudioBaseCallBack type.
 * The four data callbacks hand over a byte buffer with a length, and ErrorInfoCallBack declares no
 * method.
 */
package com.hikvision.audio;

/**
 * 音频引擎的各类回调接口
 */
public class AudioEngineCallBack {

    /**
     * 解码后的 PCM 播放数据回调
     */
    public interface PlayDataCallBack extends AudioBaseCallBack {
        void onPlayDataCallBack(byte[] pcm, int len);
    }

    /**
     * 录音编码后的数据回调
     */
    public interface RecordDataCallBack extends AudioBaseCallBack {
        void onRecordDataCallBack(byte[] enc, int len);
    }

    /**
     * 采集到的 PCM 数据回调
     */
    public interface CaptureDataCallBack extends AudioBaseCallBack {
        void onCaptureDataCallBack(byte[] pcm, int len);
    }

    /**
     * 错误信息回调
     */
    public interface ErrorInfoCallBack extends AudioBaseCallBack {
    }

    /**
     * 扩声的 PCM 数据回调
     */
    public interface AMerDataCallBack extends AudioBaseCallBack {
        void onAMerDataCallBack(byte[] pcm, int len);
    }
}
