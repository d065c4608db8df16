/*
 * Plays audio handed in through inputData on an Android AudioTrack, decoding non-PCM input with
 * the shared AudioCodec. startPlay from RELEASE sizes the buffers for the type through
 * initAudioFormat, opens the decoder and builds the track; from STOP it only resumes the existing
 * track. inputData appends each chunk to mDataBuffer, then, by type, splits out ADTS frames,
 * fixed-size frames or the whole chunk, or writes PCM as is. Decoded bytes go to the optional data
 * callback and then to the track. changeSpeaker swaps in a track on another stream while playing,
 * and closePlay drops track, buffers and callback.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays PCM through an AudioTrack, decoding other audio types with the shared AudioCodec first.
 * States move RELEASE to START by startPlay, START to STOP by stopPlay, and back to RELEASE from
 * any other state by closePlay, or when a track fails to play.
 */
class AudioPlayer {
    private final String TAG = "AudioPlayer";
    private final boolean DEBUG = false;

    /**
     * Null until startPlay builds it from RELEASE, and set back to null by closePlay or by a
     * failed play().
     */
    private AudioTrack mAudioPlayer = null;
    private AudioCodec mAudioCodec = null;
    private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;

    private byte[] mDecOutBuffer = null;
    /**
     * Holds bytes kept between inputData calls; mDataBufferOffset counts the valid bytes, which
     * start at index 0 between calls.
     */
    private byte[] mDataBuffer = null;
    private byte[] mDecInBuffer = null;

    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private final int ADTS_LENGTH = 7;
    private final static int PLAY_STATUS_START = 0;
    private final static int PLAY_STATUS_STOP = 1;
    private final static int PLAY_STATUS_RELEASE = 2;

    /**
     * Compared against AudioEncodeType constants in inputData; it is only replaced when
     * initAudioFormat runs.
     */
    private int mAudioType = 1;

    private int mSampleRateInHz = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K;
    /**
     * Only the AAC branch of initAudioFormat changes this, so the value carries over to later
     * sessions of other types.
     */
    private int mDataBufferSize = 8000;
    /**
     * Frame size for fixed-frame codecs: inputData feeds the decoder exactly this many bytes at a
     * time.
     */
    private int mDecInBufferSize = 320;
    private int mDataBufferOffset = 0;
    private int mDecOutSize = 640;
    /**
     * Result of getMinBufferSize, reused by changeSpeaker so replacement tracks get the same size.
     */
    private int mPlayBufferSize = 0;
    private int mPlayState = PLAY_STATUS_RELEASE;

    public AudioPlayer(AudioCodec audioCodec) {
        mAudioCodec = audioCodec;
    }

    /**
     * From STOP the audioType argument is ignored and the existing track and decoder are reused;
     * only RELEASE rebuilds everything.
     */
    public int startPlay(int audioType) {
        int nRet = 0;
        if (PLAY_STATUS_START == mPlayState) {
            return -2147483628;
        }

        if (PLAY_STATUS_RELEASE == mPlayState) {
            initAudioFormat(audioType);
            Log.d(TAG, "audioType == " + audioType);
            Log.d(TAG, "mAudioType == " + mAudioType);

            // PCM is written straight to the track, so no decoder is opened for it.
            if (mAudioType != AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM) {
                nRet = mAudioCodec.openAudioDecoder(audioType);
                if (nRet != 0) {
                    return nRet;
                }
            }

            mDecInBuffer = new byte[mDecInBufferSize];
            mDecOutBuffer = new byte[mDecOutSize];
            mDataBuffer = new byte[mDataBufferSize];
            if (mDecInBuffer == null || mDecOutBuffer == null || mDataBuffer == null) {
                return -2147483646;
            }

            // Minimum stream buffer for mono 16-bit PCM at the current rate, e.g. 8000 Hz unless
            // setAudioPlayParam changed it.
            mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
            try {
                mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz,
                        CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException ex) {
                Log.i(TAG, "new AudioTrack exception: " + ex.toString());
                return Integer.MIN_VALUE;
            }
            // 放音量
            mAudioPlayer.setStereoVolume(0.5f, 0.5f);
        }

        // play() throws IllegalStateException on a track that failed to initialise, which is
        // caught here.
        try {
            mAudioPlayer.play();
        } catch (IllegalStateException ex) {
            Log.i(TAG, "AudioTrack play exception: " + ex.toString());
            // 释放失败的播放器，回到释放状态，下次开始时重建
            mAudioPlayer.release();
            mAudioPlayer = null;
            mPlayState = PLAY_STATUS_RELEASE;
            return -2147483639;
        }

        Log.i(TAG, "start play");
        // The state becomes START only after play() succeeds, so inputData refuses data until
        // then.
        mPlayState = PLAY_STATUS_START;
        return nRet;
    }

    /**
     * Only valid while START. The new track is built with the same rate, format and buffer size
     * before the old one is touched.
     */
    public synchronized int changeSpeaker(int nType) {
        int nRet = 0;
        Log.d(TAG, "changeSpeaker: nType == " + nType);
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483628;
        }

        AudioTrack oldTrack = mAudioPlayer;
        switch (nType) {
            // 通话音频流
            case AudioEngine.SPEAKER_VOICE_CALL:
                try {
                    // If the constructor throws, mAudioPlayer still refers to the old track, which
                    // keeps playing.
                    mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRateInHz,
                            CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize, AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException ex) {
                    Log.i(TAG, "new AudioTrack exception: " + ex.toString());
                    return Integer.MIN_VALUE;
                }
                break;

            // 媒体音频流
            case AudioEngine.SPEAKER_MUSIC:
                try {
                    mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz,
                            CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize, AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException ex) {
                    Log.i(TAG, "new AudioTrack exception: " + ex.toString());
                    return Integer.MIN_VALUE;
                }
                break;
            default:
                return -2147483645;
        }
        // The old track is stopped and released only after its replacement exists.
        if (oldTrack != null) {
            oldTrack.stop();
            oldTrack.release();
        }

        try {
            mAudioPlayer.play();
        } catch (IllegalStateException ex) {
            Log.i(TAG, "AudioTrack play exception: " + ex.toString());
            // 同 startPlay：释放新播放器，回到释放状态
            mAudioPlayer.release();
            mAudioPlayer = null;
            // Buffered bytes are dropped because play cannot continue until startPlay rebuilds a
            // track.
            mDataBufferOffset = 0;
            mPlayState = PLAY_STATUS_RELEASE;
            return -2147483639;
        }
        return nRet;
    }

    /**
     * pause() then flush() discards queued audio but keeps the track, so startPlay from STOP only
     * needs play().
     */
    public synchronized int stopPlay() {
        int nRet = 0;
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483628;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            mAudioPlayer.flush();
            Log.i(TAG, "stop play");
        }
        // Partial frames held in mDataBuffer are dropped so a restart does not mix old and new
        // data.
        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_STOP;
        return nRet;
    }

    /**
     * 关闭播放
     *
     * @return 0 表示成功，其他为错误码
     */
    public synchronized int closePlay() {
        // Allowed from START or STOP; the data callback is cleared too, so it must be registered
        // again after reopening.
        int nRet = 0;
        if (mPlayState == PLAY_STATUS_RELEASE) {
            return -2147483644;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.flush();
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
            Log.i(TAG, "stop play");
        }

        // 取消注册的回调函数
        mDataCallBack = null;
        mDecOutBuffer = null;
        mDecInBuffer = null;
        mDataBuffer = null;

        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_RELEASE;
        return nRet;
    }


    /**
     * 输入音频播放数据
     *
     * @param audioData 输入的PCM或者AAC数据
     * @param len       输入audioData的数据长度
     * @return 0 表示成功，其他为错误码
     */
    public synchronized int inputData(byte[] audioData, int len) {
        int nRet = 0;
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483628;
        }

        if ((len <= 0) || (audioData == null)) {
            return -2147483645;
        }

        // Input is rejected whole when it would overflow: with 8000 bytes of room and 7900 held, a
        // 200-byte chunk is refused and nothing is copied.
        if ((mDataBufferOffset + len) > mDataBuffer.length) {
            return -2147483631;
        }
        // 先将数据转存到mDataBuffer,是为了AAC码流在输入数据有可能包括部分AAC帧的情况
        // PCM播放直接输出到AudioTrack
        System.arraycopy(audioData, 0, mDataBuffer, mDataBufferOffset, len);
        mDataBufferOffset += len;

        if (mAudioType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC) {
            // procSize is the index of the first unprocessed byte; mDataBufferOffset counts the
            // bytes from procSize to the end of the valid data.
            int procSize = 0;

            while (mDataBufferOffset >= ADTS_LENGTH) {
                // 查找ADTS同步字
                int i = procSize;
                // The loop stops two bytes short so that reading i + 1 stays inside the valid
                // data.
                for (; i < (procSize + mDataBufferOffset - 2); i++) {
                    if ((mDataBuffer[i] == (byte) 0xFF) && ((mDataBuffer[i + 1] == (byte) 0xF9) || (mDataBuffer[i + 1] == (byte) 0xF1))) {
                        break;
                    }
                }

                // With no sync pattern found, all buffered bytes are discarded.
                if (i == (procSize + mDataBufferOffset - 2)) {
                    mDataBufferOffset = 0;
                    break;
                }
                // Bytes before the sync are skipped: procSize 0, 100 bytes held, sync at 3 gives
                // 97 bytes held from procSize 3.
                mDataBufferOffset = mDataBufferOffset + procSize - i;
                procSize = i;

                // ADTS头中的帧长度
                int bytes = ((mDataBuffer[procSize + 3] & 0x3) << 11) | ((mDataBuffer[procSize + 4] & 0xFF) << 3) | ((mDataBuffer[procSize + 5] & 0xE0) >> 5);
                // A frame shorter than the header or longer than mDecInBuffer (2048 bytes here) is
                // refused. Its sync byte is dropped and the rest moved to the front, so the next
                // call searches on past it.
                if ((bytes < ADTS_LENGTH) || (bytes > mDecInBufferSize)) {
                    mDataBufferOffset -= 1;
                    System.arraycopy(mDataBuffer, procSize + 1, mDataBuffer, 0, mDataBufferOffset);
                    return -2147483630;
                }

                // An incomplete frame waits for more input; the copy after the loop moves it to
                // the front.
                if (bytes > mDataBufferOffset) {
                    break;
                }
                System.arraycopy(mDataBuffer, procSize, mDecInBuffer, 0, bytes);

                // A zero result writes nothing; only a positive count reaches the callback.
                int decBytes = mAudioCodec.decodeAudioData(mDecInBuffer, bytes, mDecOutBuffer);
                if (decBytes < 0) {
                    mDataBufferOffset = 0;
                    return -2147483640;
                }

                if (mDataCallBack != null && decBytes > 0) {
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, decBytes);
                }
                mAudioPlayer.write(mDecOutBuffer, 0, decBytes);
                procSize += bytes;
                mDataBufferOffset -= bytes;
            }
            // Remaining bytes move from procSize to index 0 so the next call appends after them.
            System.arraycopy(mDataBuffer, procSize, mDataBuffer, 0, mDataBufferOffset);
        } else if (mAudioType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM) {
            // The caller's array is written directly; the bytes the track accepted are then
            // dropped from the front of mDataBuffer and any rest kept.
            nRet = mAudioPlayer.write(audioData, 0, len);
            if (nRet < 0) {
                mDataBufferOffset = 0;
                return -2147483640;
            }
            mDataBufferOffset -= nRet;
            System.arraycopy(mDataBuffer, nRet, mDataBuffer, 0, mDataBufferOffset);
        } else if (mAudioType != AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2) {
            // Only whole frames are decoded: with 320-byte frames, 700 buffered bytes give 2
            // frames, 640 consumed and 60 moved to the front.
            int iFrames = mDataBufferOffset / mDecInBufferSize;

            for (int i = 0; i < iFrames; i++) {
                System.arraycopy(mDataBuffer, (i * mDecInBufferSize), mDecInBuffer, 0, mDecInBufferSize);
                nRet = mAudioCodec.decodeAudioData(mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
                if (nRet < 0) {
                    mDataBufferOffset = 0;
                    return -2147483640;
                }
                if (mDataCallBack != null) {
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nRet);
                }
                mAudioPlayer.write(mDecOutBuffer, 0, nRet);
                mDataBufferOffset -= mDecInBufferSize;
            }

            // nRet is reused as the consumed byte count for the compaction; the method still
            // returns 0.
            nRet = iFrames * mDecInBufferSize;
            System.arraycopy(mDataBuffer, nRet, mDataBuffer, 0, mDataBufferOffset);
        } else {
            // MPEG2 input is decoded in one call from the caller's array, and its len bytes are
            // then dropped from mDataBuffer.
            nRet = mAudioCodec.decodeAudioData(audioData, len, mDecOutBuffer);
            if (nRet < 0) {
                mDataBufferOffset = 0;
                return -2147483640;
            }
            if (mDataCallBack != null) {
                mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nRet);
            }
            mAudioPlayer.write(mDecOutBuffer, 0, nRet);
            mDataBufferOffset -= len;
            System.arraycopy(mDataBuffer, len, mDataBuffer, 0, mDataBufferOffset);
        }

        return 0;
    }


    /**
     * 设置音频播放相关参数
     *
     * @param param
     */
    public void setAudioPlayParam(AudioCodecParam param) {
        // Only the sample rate is taken; it applies to tracks built later by startPlay from
        // RELEASE or by changeSpeaker.
        mSampleRateInHz = param.nSampleRate;
    }


    /**
     * 初始化音频格式
     *
     * @param audioType 音频类型
     * @return boolean true成功 false失败
     */
    protected boolean initAudioFormat(int audioType) {
        // mAudioType is set even for unlisted types; those keep the previous sizes and return
        // false, which startPlay ignores.
        boolean bRet = true;
        mAudioType = audioType;
        if ((AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U == mAudioType) || (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A == mAudioType)) {
            mDecInBufferSize = AudioCodec.G711_ENC_SIZE;
            mDecOutSize = AudioCodec.G711_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722 == mAudioType) {
            mDecInBufferSize = AudioCodec.G722_ENC_SIZE;
            mDecOutSize = AudioCodec.G722_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G723 == mAudioType) {
            mDecInBufferSize = AudioCodec.G723_ENC_SIZE;
            mDecOutSize = AudioCodec.G723_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726 == mAudioType) {
            mDecInBufferSize = AudioCodec.G726_ENC_SIZE;
            mDecOutSize = AudioCodec.G726_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G729 == mAudioType) {
            mDecInBufferSize = AudioCodec.G729_ENC_SIZE;
            mDecOutSize = AudioCodec.G729_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC == mAudioType) {
            mDecInBufferSize = 1024 * 2;
            mDecOutSize = 1024 * 2;
            mDataBufferSize = 100 * 1024;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2 == mAudioType) {
            mDecInBufferSize = AudioCodec.MPEG2_ENC_SIZE;
            mDecOutSize = AudioCodec.MPEG2_DEC_SIZE;
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 注册音频播放数据获取回调函数
     *
     * @param dataCbf 音频数据回调
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack dataCbf) {
        // Receives decoded PCM before it goes to the track; mDecOutBuffer is overwritten by the
        // next decode.
        mDataCallBack = dataCbf;
    }

    /**
     * 注册接口异常回调函数
     *
     * @param dataCbf
     */
    public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack dataCbf) {
    }
}
