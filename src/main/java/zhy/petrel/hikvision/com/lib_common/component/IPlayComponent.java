/*
 * Defines the lifecycle a player component follows (start, pause or resume, stop, release), plus
 * audio toggles, seeking in seconds, JPEG capture and an end-of-play listener; FilePC implements
 * it for local files.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import zhy.petrel.hikvision.com.lib_common.bean.JpegData;

/**
 * 播放组件接口，时间单位为秒
 */
public interface IPlayComponent {
    boolean start();
    void stop();
    void release();
    boolean pause();
    boolean resume();
    boolean openAudio();
    boolean closeAudio();

    /**
     * 总时长(秒)
     */
    long getTotalTime();

    /**
     * 已播放时长(秒)
     */
    int getPlayTime();

    /**
     * 跳到指定时间(秒)
     */
    boolean setPlayTime(long time);

    JpegData capture();

    void setOnEndPlayListener(OnEndPlayPCListener listener);

    /**
     * 播放结束回调，在播放库的线程上调用
     */
    interface OnEndPlayPCListener {
        void onPlayEndBG();
    }
}
