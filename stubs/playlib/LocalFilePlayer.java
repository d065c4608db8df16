/*
 * Stand-in for the decoding and rendering library that plays a local recording file; not the
 * library's code. It shows no video: it reads the recording the EZVIZ stand-in writes
 * ("EZREC1\n<durationMs>\n", see com.videogo.openapi.EZPlayer), keeps a play clock on
 * SystemClock.uptimeMillis() and reports the end of the file from its own thread.
 */
package playlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 本地文件播放库。时间单位为毫秒；文件播完时在库自己的线程上回调 {@link FileEndCallback}。
 */
public class LocalFilePlayer {

    public static final String RECORD_MAGIC = "EZREC1";

    public static final int ERR_NONE = 0;
    /** 文件不存在或不可读 */
    public static final int ERR_OPEN_FILE = 1;
    /** 文件格式不对 */
    public static final int ERR_FORMAT = 2;
    /** 调用顺序错误 */
    public static final int ERR_ORDER = 3;

    /** 抓图的宽高 */
    public static final int PICTURE_WIDTH = 640;
    public static final int PICTURE_HEIGHT = 360;

    private static final long WATCH_INTERVAL_MS = 20;

    private static volatile LocalFilePlayer sLastOpened;

    public interface FileEndCallback {
        void onFileEnd(LocalFilePlayer player);
    }

    private String mPath;
    private long mDurationMs;
    private SurfaceHolder mDisplay;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mSoundOn;
    /** 上次改变播放状态时的位置及时刻 */
    private long mBasePositionMs;
    private long mBaseUptimeMs;
    private int mLastError = ERR_NONE;
    private volatile FileEndCallback mFileEndCallback;
    private Thread mWatcher;

    /** 最近一次成功打开文件的播放器（测试读取它的状态） */
    public static LocalFilePlayer getLastOpened() {
        return sLastOpened;
    }

    public static void reset() {
        sLastOpened = null;
    }

    public synchronized boolean openFile(String path) {
        if (mPath != null) {
            mLastError = ERR_ORDER;
            return false;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String magic = reader.readLine();
            String duration = reader.readLine();
            if (!RECORD_MAGIC.equals(magic) || duration == null) {
                mLastError = ERR_FORMAT;
                return false;
            }
            mDurationMs = Long.parseLong(duration.trim());
            if (mDurationMs < 0) {
                mLastError = ERR_FORMAT;
                return false;
            }
        } catch (NumberFormatException e) {
            mLastError = ERR_FORMAT;
            return false;
        } catch (IOException | RuntimeException e) {
            mLastError = ERR_OPEN_FILE;
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        mPath = path;
        mBasePositionMs = 0;
        sLastOpened = this;
        return true;
    }

    public synchronized boolean setDisplay(SurfaceHolder holder) {
        if (mPath == null) {
            mLastError = ERR_ORDER;
            return false;
        }
        mDisplay = holder;
        return true;
    }

    public synchronized boolean play() {
        if (mPath == null || mDisplay == null || mPlaying) {
            mLastError = ERR_ORDER;
            return false;
        }
        mPlaying = true;
        mPaused = false;
        mBaseUptimeMs = SystemClock.uptimeMillis();
        startWatcher();
        return true;
    }

    /**
     * 暂停(true)或继续(false)
     */
    public synchronized boolean pause(boolean pause) {
        if (!mPlaying || mPaused == pause) {
            mLastError = ERR_ORDER;
            return false;
        }
        mBasePositionMs = position();
        mBaseUptimeMs = SystemClock.uptimeMillis();
        mPaused = pause;
        return true;
    }

    public synchronized boolean stop() {
        if (!mPlaying) {
            mLastError = ERR_ORDER;
            return false;
        }
        mBasePositionMs = position();
        mPlaying = false;
        mPaused = false;
        mSoundOn = false;
        notifyAll();
        return true;
    }

    public synchronized boolean closeFile() {
        if (mPath == null) {
            mLastError = ERR_ORDER;
            return false;
        }
        if (mPlaying) {
            stop();
        }
        mPath = null;
        mDisplay = null;
        mFileEndCallback = null;
        return true;
    }

    public synchronized boolean playSound() {
        if (!mPlaying) {
            mLastError = ERR_ORDER;
            return false;
        }
        mSoundOn = true;
        return true;
    }

    public synchronized boolean stopSound() {
        if (!mPlaying) {
            mLastError = ERR_ORDER;
            return false;
        }
        mSoundOn = false;
        return true;
    }

    public synchronized long getFileTime() {
        return mPath == null ? 0 : mDurationMs;
    }

    public synchronized long getPlayedTime() {
        return mPath == null ? 0 : position();
    }

    /**
     * 跳到指定位置；超出文件长度的位置被拒绝
     */
    public synchronized boolean setPlayedTime(long positionMs) {
        if (!mPlaying || positionMs < 0 || positionMs > mDurationMs) {
            mLastError = ERR_ORDER;
            return false;
        }
        mBasePositionMs = positionMs;
        mBaseUptimeMs = SystemClock.uptimeMillis();
        return true;
    }

    /**
     * 当前画面的 JPEG 数据；未在播放时为 null
     */
    public synchronized byte[] getJpeg() {
        if (!mPlaying) {
            mLastError = ERR_ORDER;
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        // 画面颜色随播放位置变化
        int level = (int) (position() / 1000 % 200);
        bitmap.eraseColor(Color.rgb(40 + level, 60, 90));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public void setFileEndCallback(FileEndCallback callback) {
        mFileEndCallback = callback;
    }

    public synchronized int getLastError() {
        return mLastError;
    }

    public synchronized boolean isPlaying() {
        return mPlaying && !mPaused;
    }

    public synchronized boolean isPaused() {
        return mPlaying && mPaused;
    }

    public synchronized boolean isSoundOn() {
        return mSoundOn;
    }

    public synchronized boolean isOpen() {
        return mPath != null;
    }

    private long position() {
        long pos = mBasePositionMs;
        if (mPlaying && !mPaused) {
            pos += SystemClock.uptimeMillis() - mBaseUptimeMs;
        }
        return Math.min(pos, mDurationMs);
    }

    private void startWatcher() {
        mWatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watch(Thread.currentThread());
            }
        }, "LocalFilePlayer-watch");
        mWatcher.setDaemon(true);
        mWatcher.start();
    }

    /**
     * 播放线程: 播到文件末尾时停在末尾并回调
     */
    private void watch(Thread self) {
        while (true) {
            boolean ended = false;
            synchronized (this) {
                if (mWatcher != self || !mPlaying) {
                    return;
                }
                if (!mPaused && position() >= mDurationMs) {
                    mBasePositionMs = mDurationMs;
                    mPaused = true;
                    ended = true;
                }
            }
            if (ended) {
                FileEndCallback callback = mFileEndCallback;
                if (callback != null) {
                    callback.onFileEnd(this);
                }
                return;
            }
            try {
                Thread.sleep(WATCH_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
