/*
 * Plays a local recording file through LocalFilePlayer behind the IPlayComponent contract. start
 * opens the file, hooks the end callback, sets the display and plays, and keeps the player only if
 * every step succeeds. Every other method acts on that player and returns false, 0 or null when
 * there is none. Times convert between the library's milliseconds and the interface's seconds.
 * Methods that touch the player are synchronized, while the end listener is volatile so the
 * library's callback thread can read it without the lock.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import playlib.LocalFilePlayer;
import zhy.petrel.hikvision.com.lib_common.bean.JpegData;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;

/**
 * 本地录像文件播放组件，对外时间单位为秒，播放库内部为毫秒
 */
public class FilePC implements IPlayComponent {
    private static final String TAG = "FilePC";

    private final FilePCParam mParam;
    private LocalFilePlayer mPlayer;
    /**
     * Read by the player's callback thread without the lock, hence volatile.
     */
    private volatile OnEndPlayPCListener mEndPlayListener;

    public FilePC(BasePCParam param) {
        // Any param that is not a FilePCParam throws ClassCastException here.
        mParam = (FilePCParam) param;
    }

    @Override
    public synchronized boolean start() {
        // A held player or a null path makes start return false, so start succeeds only once until
        // release clears the player.
        if (mPlayer != null || mParam.getFilePath() == null) {
            return false;
        }
        LocalFilePlayer player = new LocalFilePlayer();
        // On this failure the new player is dropped without a closeFile call.
        if (!player.openFile(mParam.getFilePath())) {
            Logger.e(TAG, "openFile fail, error " + player.getLastError());
            return false;
        }
        player.setFileEndCallback(new LocalFilePlayer.FileEndCallback() {
            @Override
            public void onFileEnd(LocalFilePlayer p) {
                // Copied to a local so a release that nulls the field between the check and the
                // call cannot cause a NullPointerException.
                OnEndPlayPCListener listener = mEndPlayListener;
                if (listener != null) {
                    listener.onPlayEndBG();
                }
            }
        });
        if (!player.setDisplay(mParam.getSurfaceHolder()) || !player.play()) {
            Logger.e(TAG, "play fail, error " + player.getLastError());
            // The file is closed and mPlayer stays null, so start may be tried again.
            player.closeFile();
            return false;
        }
        mPlayer = player;
        return true;
    }

    @Override
    public synchronized void stop() {
        if (mPlayer != null) {
            // The player is kept after stop, so start keeps returning false until release has run.
            mPlayer.stop();
        }
    }

    @Override
    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.closeFile();
            mPlayer = null;
        }
        // Clearing the listener stops later end callbacks from reaching a caller that has released
        // this component.
        mEndPlayListener = null;
    }

    @Override
    public synchronized boolean pause() {
        // pause(true) pauses and pause(false), used by resume, continues playback.
        return mPlayer != null && mPlayer.pause(true);
    }

    @Override
    public synchronized boolean resume() {
        return mPlayer != null && mPlayer.pause(false);
    }

    @Override
    public synchronized boolean openAudio() {
        return mPlayer != null && mPlayer.playSound();
    }

    @Override
    public synchronized boolean closeAudio() {
        return mPlayer != null && mPlayer.stopSound();
    }

    @Override
    public synchronized long getTotalTime() {
        // Integer division truncates: 125900 ms reports 125 s.
        return mPlayer == null ? 0 : mPlayer.getFileTime() / 1000;
    }

    @Override
    public synchronized int getPlayTime() {
        return mPlayer == null ? 0 : (int) (mPlayer.getPlayedTime() / 1000);
    }

    @Override
    public synchronized boolean setPlayTime(long time) {
        // Seconds become milliseconds: 90 seeks to 90000 ms.
        return mPlayer != null && mPlayer.setPlayedTime(time * 1000);
    }

    @Override
    public synchronized JpegData capture() {
        if (mPlayer == null) {
            return null;
        }
        byte[] jpeg = mPlayer.getJpeg();
        if (jpeg == null) {
            return null;
        }
        JpegData jpegData = new JpegData();
        jpegData.jpegBuffer = jpeg;
        jpegData.jpegSize = jpeg.length;
        // The size comes from the library's constants, not from the decoded JPEG.
        jpegData.picWidth = LocalFilePlayer.PICTURE_WIDTH;
        jpegData.picHeight = LocalFilePlayer.PICTURE_HEIGHT;
        return jpegData;
    }

    @Override
    public void setOnEndPlayListener(OnEndPlayPCListener listener) {
        mEndPlayListener = listener;
    }
}
