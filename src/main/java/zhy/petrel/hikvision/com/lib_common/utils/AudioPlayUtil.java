/*
 * Wraps one SoundPool in a singleton built on the application context by the first getInstance
 * call. Both sounds are loaded in the constructor; SoundPool loads them asynchronously, so a play
 * issued right after creation may be silent. The ring plays in a loop, and its stream id is kept
 * so stopAudioPlay can end it.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import zhy.petrel.hikvision.com.lib_common.R;

/**
 * 提示音：1 抓图快门声（放一次），5 来电铃声（循环，直到 stopAudioPlay）。
 * 声音在 getInstance 时预先载入。
 */
public class AudioPlayUtil {
    /** 抓图 */
    public static final int PLAY_CAPTURE = 1;
    /** 来电铃声 */
    public static final int PLAY_RING = 5;

    private static AudioPlayUtil mInstance;

    private final SoundPool mSoundPool;
    private final int mCaptureSound;
    private final int mRingSound;
    /**
     * Stream id of the looping ring, or 0 when no ring is playing.
     */
    private int mRingStream;

    private AudioPlayUtil(Context context) {
        // Up to two streams at once, so the shutter can sound while the ring plays.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mCaptureSound = mSoundPool.load(context, R.raw.paizhao, 1);
        mRingSound = mSoundPool.load(context, R.raw.ring, 1);
    }

    public static synchronized AudioPlayUtil getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the singleton from holding an activity alive.
            mInstance = new AudioPlayUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    public void playAudioFile(int type) {
        switch (type) {
            case PLAY_CAPTURE:
                mSoundPool.play(mCaptureSound, 1f, 1f, 1, 0, 1f);
                break;
            case PLAY_RING:
                // Stops any earlier ring first, so its stream id is not overwritten while it keeps
                // looping.
                stopAudioPlay();
                // A loop value of -1 repeats forever; if play fails it returns 0, and
                // stopAudioPlay then has nothing to stop.
                mRingStream = mSoundPool.play(mRingSound, 1f, 1f, 1, -1, 1f);
                break;
            default:
                break;
        }
    }

    /**
     * 停止铃声
     */
    public void stopAudioPlay() {
        if (mRingStream != 0) {
            mSoundPool.stop(mRingStream);
            mRingStream = 0;
        }
    }
}
