/*
 * Stand-in for the EZVIZ cloud SDK's player; not the vendor's code. It shows no video: it checks
 * the cloud state, reports the result to the Handler and keeps the player's own state.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 预览与对讲播放器。结果以消息发给 setHandler 设置的 Handler：
 * 预览成功 134、失败 103（obj 为 ErrorInfo）；对讲成功 113、失败 114（obj 为 ErrorInfo）。
 */
public class EZPlayer {

    /** 抓图的宽高 */
    public static final int CAPTURE_WIDTH = 640;
    public static final int CAPTURE_HEIGHT = 360;

    /** 录像文件头，第二行是总时长（毫秒） */
    public static final String RECORD_MAGIC = "EZREC1";

    private final String mDeviceSerial;
    private final int mCameraNo;
    /**
     * The video level is stored but never read, so every level behaves the same here, whereas the
     * real SDK uses it to pick the stream's definition.
     */
    private final int mVideoLevel;

    private volatile Handler mHandler;
    private volatile SurfaceHolder mSurfaceHolder;
    private volatile boolean mReleased;
    private volatile boolean mPlaying;
    private volatile boolean mSoundOn;
    private volatile boolean mTalking;
    private volatile boolean mTalkSpeaking;

    private String mRecordPath;
    private long mRecordStartElapsed;
    private long mRecordStartWall;

    EZPlayer(String deviceSerial, int cameraNo, int videoLevel) {
        mDeviceSerial = deviceSerial;
        mCameraNo = cameraNo;
        mVideoLevel = videoLevel;
    }

    String getDeviceSerial() {
        return mDeviceSerial;
    }

    boolean isPlaying() {
        return mPlaying;
    }

    boolean isSoundOn() {
        return mSoundOn;
    }

    boolean isTalking() {
        return mTalking;
    }

    public boolean setHandler(Handler handler) {
        if (mReleased) {
            return false;
        }
        mHandler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        if (mReleased) {
            return false;
        }
        mSurfaceHolder = holder;
        return true;
    }

    private void post(int what, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * 开始预览：SDK 未初始化或播放器已释放时返回 false；其余结果异步发给 Handler
     */
    public boolean startRealPlay() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk == null || mReleased) {
            return false;
        }
        try {
            EzvizCloud.checkStream(sdk.getContext(), sdk.getAppKey(), sdk.getAccessToken(), mDeviceSerial);
        } catch (BaseException e) {
            mPlaying = false;
            post(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL, e.getObject());
            return true;
        }
        mPlaying = true;
        post(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopRealPlay() {
        if (!mPlaying) {
            return false;
        }
        stopLocalRecord();
        mPlaying = false;
        mSoundOn = false;
        return true;
    }

    /**
     * 打开声音：只在预览中有效
     */
    public boolean openSound() {
        if (!mPlaying) {
            return false;
        }
        mSoundOn = true;
        return true;
    }

    public boolean closeSound() {
        if (!mPlaying) {
            return false;
        }
        mSoundOn = false;
        return true;
    }

    /**
     * 开始对讲：同步返回结果，并把 113/114 发给 Handler
     */
    public boolean startVoiceTalk() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk == null || mReleased) {
            return false;
        }
        try {
            EzvizCloud.checkStream(sdk.getContext(), sdk.getAppKey(), sdk.getAccessToken(), mDeviceSerial);
        } catch (BaseException e) {
            mTalking = false;
            post(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL, e.getObject());
            return false;
        }
        mTalking = true;
        post(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS, null);
        return true;
    }

    /**
     * 半双工时切换说/听：true 为手机说话
     */
    public boolean setVoiceTalkStatus(boolean speaking) {
        if (!mTalking) {
            return false;
        }
        mTalkSpeaking = speaking;
        return true;
    }

    public boolean stopVoiceTalk() {
        if (!mTalking) {
            return false;
        }
        mTalking = false;
        mTalkSpeaking = false;
        return true;
    }

    /**
     * 抓取当前画面：预览中返回 640x360 的位图，否则 null
     */
    public Bitmap capturePicture() {
        if (!mPlaying) {
            return null;
        }
        // Unlike the real SDK, which captures the frame currently being decoded, this returns a
        // blank 640x360 image of one colour, whatever the stream shows.
        Bitmap bitmap = Bitmap.createBitmap(CAPTURE_WIDTH, CAPTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        // 通道不同颜色不同，便于区分画面来源
        bitmap.eraseColor(Color.rgb(40, 40 + (mCameraNo * 37) % 200, 90));
        return bitmap;
    }

    /**
     * 开始本地录像，写到 path；只在预览中有效。文件内容为 "EZREC1\n&lt;时长毫秒&gt;\n"，停止时写入最终时长
     */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (!mPlaying || path == null || path.isEmpty() || mRecordPath != null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        if (!writeRecord(path, 0)) {
            return false;
        }
        mRecordPath = path;
        mRecordStartElapsed = SystemClock.elapsedRealtime();
        mRecordStartWall = System.currentTimeMillis();
        return true;
    }

    /**
     * 停止本地录像。时长取系统时钟（Robolectric 下可由测试推进）与墙上时钟两者中较大的
     */
    public synchronized boolean stopLocalRecord() {
        if (mRecordPath == null) {
            return false;
        }
        long duration = Math.max(SystemClock.elapsedRealtime() - mRecordStartElapsed,
                System.currentTimeMillis() - mRecordStartWall);
        boolean ok = writeRecord(mRecordPath, Math.max(0, duration));
        mRecordPath = null;
        return ok;
    }

    private static boolean writeRecord(String path, long durationMs) {
        FileOutputStream out = null;
        try {
            // The real SDK writes recorded video into the file; this stub writes only the magic
            // line and a duration in milliseconds, e.g. "EZREC1\n0\n" on start, overwritten with
            // the elapsed time on stop.
            out = new FileOutputStream(path);
            out.write((RECORD_MAGIC + "\n" + durationMs + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    void release() {
        stopLocalRecord();
        mPlaying = false;
        mSoundOn = false;
        mTalking = false;
        mTalkSpeaking = false;
        mHandler = null;
        mSurfaceHolder = null;
        mReleased = true;
        EzvizCloud.removePlayer(this);
    }
}
