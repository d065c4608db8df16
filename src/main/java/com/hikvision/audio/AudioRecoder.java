/*
 * Records microphone PCM with AudioRecord and encodes it with the shared AudioCodec, passing
 * encoded bytes to a registered callback. startRecord from RELEASE sizes the buffers, builds the
 * recorder, registers this object for periodic position notifications and opens the encoder. Each
 * notification then reads one buffer, hands the raw PCM to the capture callback and encodes it in
 * 320-byte chunks. States move RELEASE to START by startRecord, START to STOP by stopRecord, and
 * back to RELEASE by closeRecord or a failed start.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/*////////////////////////////////////////////////////////////
* 录音、编码类
////////////////////////////////////////////////////////////*/
class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener {
    private final String TAG = "AudioRecoder";

    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord mAudioRecorder = null;
    private AudioEngineCallBack.RecordDataCallBack mDataCallBack = null;
    private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack = null;
    // 原始PCM输入数据
    private byte[] mAudioBuffer = null;
    // 编码后数据
    private byte[] mEncOutBuffer = null;
    /**
     * Static, so it is shared by every recorder instance and survives closeRecord.
     */
    private static AudioEngineCallBack.AMerDataCallBack mAMerDataCallBack = null;

    private AudioCodec mAudioCodec = null;

    private int mMic = MediaRecorder.AudioSource.MIC;
    // 音频输入格式参数
    private int mSampleRateInHz = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K;
    /**
     * 8000 / 25 = 320 frames, 40 ms at 8 kHz, or 640 bytes of 16-bit mono; initAudioFormat
     * replaces these values on each start from RELEASE.
     */
    private int mPeriodInFrames = (mSampleRateInHz / 25) * 1;  // 0.04秒的数据
    private int mBuffLen = mPeriodInFrames * 2;
    private int mEncOutBufferSize = mPeriodInFrames * 2;

    private final static int RECORD_STATUS_START = 0;
    private final static int RECORD_STATUS_STOP = 1;
    private final static int RECORD_STATUS_RELEASE = 2;
    private int mRecordState = RECORD_STATUS_RELEASE;

    public AudioRecoder(AudioCodec audioCodec) {
        mAudioCodec = audioCodec;
        mAudioRecorder = null;
    }

    /**
     * 设置音频播放相关参数
     *
     * @param param 音频编码参数
     */
    public void setAudioPlayParam(AudioCodecParam param) {
        mSampleRateInHz = param.nSampleRate;
    }

    /**
     * 设置获取音频数据方式
     *
     * @param mic       0：DEFAULT, 1：MIC, 2：CAMCORDER
     * @return 0 表示成功，其他为错误码
     */
    int setMicroPhone(int mic) {
        // Only allowed in RELEASE because the source is fixed when the recorder is built; an
        // unknown value returns an error and leaves mMic unchanged.
        int nRet = 0;
        if (mRecordState != RECORD_STATUS_RELEASE) {
            return -2147483628;
        }
        switch (mic) {
            case AudioCodecParam.AudioMicType.DEFAULT:
                mMic = MediaRecorder.AudioSource.DEFAULT;
                break;
            case AudioCodecParam.AudioMicType.AUDIO_MIC:
                mMic = MediaRecorder.AudioSource.MIC;
                break;
            case AudioCodecParam.AudioMicType.AUDIO_CAMCORDER:
                mMic = MediaRecorder.AudioSource.CAMCORDER;
                break;
            default:
                nRet = -2147483645;
        }
        return nRet;
    }

    /**
     * 开始录音
     *
     * @param audioType 音频格式
     * @return 0 表示成功，其他为错误码
     */
    public int startRecord(int audioType) {
        // From STOP the existing recorder, buffers and encoder are reused and audioType is
        // ignored.
        int nRet = 0;
        if (mRecordState == RECORD_STATUS_START) { // 已经开始
            return -2147483628;
        }

        try {
            if (mRecordState == RECORD_STATUS_RELEASE) {
                initAudioFormat(audioType);
                // 输入设备录音
                int minRecBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
                mAudioRecorder = new AudioRecord(mMic, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, minRecBufferSize);
                if (mAudioRecorder == null) {
                    return Integer.MIN_VALUE;
                }

                mAudioBuffer = new byte[mBuffLen];
                if (mAudioBuffer == null) {
                    mAudioRecorder = null;
                    return -2147483646;
                }

                // 注册回调函数实现编码
                mAudioRecorder.setRecordPositionUpdateListener(this);
                // At 8 kHz the default 160-frame period fires every 20 ms, each time calling
                // onPeriodicNotification.
                nRet = mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);
                if (nRet < 0) {
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                    return Integer.MIN_VALUE;
                }

                // The encoder opens last, so its failure only needs the recorder released.
                nRet = mAudioCodec.openAudioEncoder(audioType);
                if (nRet != 0) {
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                    return nRet;
                }

                mEncOutBuffer = new byte[mEncOutBufferSize];
            }
            mAudioRecorder.startRecording();
        } catch (Exception ex) {
            Log.i(TAG, "AudioRecord record exception: " + ex.toString());
            // Any failure in setup or start releases the recorder and goes back to RELEASE, so
            // the next start builds a new one.
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
            }
            mAudioRecorder = null;
            mRecordState = RECORD_STATUS_RELEASE;
            return -2147483632;
        }

        // This first read fills mAudioBuffer, but the data is not encoded or passed on.
        nRet = mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
        if (nRet < 0) {
            return -2147483632;
        }
        Log.i(TAG, "start record");
        mRecordState = RECORD_STATUS_START;
        return 0;
    }

    /**
     * 停止录音
     *
     * @return 0 表示成功，其他为错误码
     */
    public synchronized int stopRecord() {
        // The recorder and its listener are kept, so startRecord from STOP only needs
        // startRecording().
        int nRet = 0;
        if (mRecordState != RECORD_STATUS_START) {
            return -2147483628;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }

        Log.i(TAG, "stop record");
        mRecordState = RECORD_STATUS_STOP;
        return nRet;
    }

    /**
     * 关闭录音
     *
     * @return 0 表示成功，其他为错误码
     */
    public synchronized int closeRecord() {
        int nRet = 0;
        if (mRecordState == RECORD_STATUS_RELEASE) {
            return -2147483646;
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            // The listener is removed before release so no notification reaches this object
            // afterwards.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
        }

        mDataCallBack = null;
        // Only the record callback is cleared; the capture and static callbacks stay registered.
        mEncOutBuffer = null;

        Log.i(TAG, "close record");
        mRecordState = RECORD_STATUS_RELEASE;
        return nRet;
    }

    /**
     * 初始化音频格式
     *
     * @param audioType 音频格式
     * @return boolean true成功 false失败
     */
    protected boolean initAudioFormat(int audioType) {
        boolean bRet = true;

        // Default 320 bytes is 160 frames of 16-bit mono; AAC and MPEG2 use 640 bytes, 320 frames,
        // and a 2048-byte output buffer.
        mBuffLen = 320;
        mPeriodInFrames = mBuffLen / 2;
        mEncOutBufferSize = 320;

        if ((AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC == audioType) || (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2 == audioType)) {
            mEncOutBufferSize = 2048;
            mBuffLen = 640;
            mPeriodInFrames = mBuffLen / 2;
        }

        return bRet;
    }

    @Override
    public void onMarkerReached(AudioRecord audioRecord) {
    }

    @Override
    public synchronized void onPeriodicNotification(AudioRecord audioRecord) {
        // Synchronized with stopRecord and closeRecord, so the state and buffers cannot change
        // during a read.
        if (mRecordState != RECORD_STATUS_START) {
            return;
        }

        if (audioRecord == null) {
            Log.i(TAG, "record obj is null");
            return;
        }

        int nRead = audioRecord.read(mAudioBuffer, 0, mAudioBuffer.length);

        // Encoding, and the capture callback, only run while a record data callback is set.
        if (nRead > 0 && mDataCallBack != null) {
            if (mCapDataCallBack != null) {
                //客户获取捕获数据
                mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, nRead);
            }
            // 每次编码320字节，剩余数据前移
            while (true) {

                // With 640 bytes read: encode the first 320, 320 remain, shift them to the front,
                // encode again, then nRead reaches 0 and the loop ends.
                int encodeChunkLen = 320;
                int encodeBytes = mAudioCodec.encodeAudioData(mAudioBuffer, encodeChunkLen, mEncOutBuffer);
                if (encodeBytes > 0) {
                    mDataCallBack.onRecordDataCallBack(mEncOutBuffer, encodeBytes);
                }
                nRead -= encodeChunkLen;
                if (nRead <= 0) {
                    break;
                }
                System.arraycopy(mAudioBuffer, encodeChunkLen, mAudioBuffer, 0, nRead);
            }

        } else {
            Log.i(TAG, "read bytes is 0");
        }
    }

    /**
     * 注册音频录制获取回调函数
     *
     * @param dataCbf 音频数据回调
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack dataCbf) {
        mDataCallBack = dataCbf;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack dataCbf) {
        mCapDataCallBack = dataCbf;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.AMerDataCallBack dataCbf) {
        mAMerDataCallBack = dataCbf;
    }

    /**
     * Calls the static callback unless none is set or data is null with a non-positive length.
     */
    private void mixAudio(byte[] data, int dataLen){
        if((data == null && dataLen <= 0) || mAMerDataCallBack == null){
            return;
        }

        mAMerDataCallBack.onAMerDataCallBack(data, dataLen);
    }
}
