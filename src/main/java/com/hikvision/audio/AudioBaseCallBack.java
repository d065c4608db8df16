package com.hikvision.audio;

/**
 * 音频引擎回调的基类型，setAudioCallBack 按回调类型转换为 AudioEngineCallBack 中对应的接口
 */
public interface AudioBaseCallBack {
}
