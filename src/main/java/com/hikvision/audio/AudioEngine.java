/*
 * Coordinates playback, capture and the native codec for one session, whose mode (play only,
 * record only, or both) is fixed at construction. open() builds one AudioCodec and, by mode, an
 * AudioPlayer, an AudioRecoder or both sharing that codec. setAudioParam must then accept a
 * parameter set before startPlay or startRecord will run. close() closes the components and clears
 * every state flag, so open() can be called again. Most public methods check isOpened, the mode or
 * a non-null component first and return a negative status code instead of throwing; otherwise they
 * return the component's own result.
 */
package com.hikvision.audio;

import android.media.AudioManager;
import android.util.Log;

/**
 * 音频流代理动作的总控 负责控制播放、录音以及音频编解码生命周期和它们之间的联动关系
 */
public class AudioEngine
{
	/**************************** 播放类型 **********************************/

    public static final int PARAM_MODE_PLAY = 2; // 为播放设置参数

    /**
     * The PARAM_MODE_* and CAE_* families reuse the same numbers (2 is both PARAM_MODE_PLAY and
     * CAE_RECORDE), so each method's parameter decides which family a value belongs to.
     */
    public static final int CAE_PLAY = 1; // 只播放

    /**************************** 录音类型 **********************************/

    public static final int PARAM_MODE_RECORDE = 1; // 为录音设置参数

    public static final int CAE_RECORDE = 2; // 只录音

    public static final int CAE_INTERCOM = 3; // 同时录音放音

    /**************************************** 扬声器模式 ****************************************/

    public static final int SPEAKER_VOICE_CALL = 0; // 语音通话模式

    public static final int SPEAKER_MUSIC = 1; // 扬声器模式（大声模式）

    /**************************************** 数据回调 ****************************************/

    /**
     * 回调类型：PCM数据回调
     */
    public static final int PLAY_DATA_CALLBACK = 1;

    /**
     * 回调类型：编码数据回调
     */
    public static final int RECORDE_DATA_CALLBACK = 2;

    /**
     * 回调类型：Capture返回的PCM数据回调
     */
    public static final int CAPTURE_DATA_CALLBACK = 3;

    /**
     * 回调类型：错误信息回调
     */
    public static final int ERROR_INFO_CALLBACK = 4;

    /**
     * 回调类型：扩声的pcm 数据回调
     */
    public static final int INTERCOM_PCMDATA_CALLBACK = 5;

    // 状态记录
    private boolean isOpened = false;		// 标志模块是否创建
    /**
     * Becomes true when the first accepted setAudioParam pushes parameters to the recorder, player
     * and codec; after that, accepted calls only update the fields below. Only close() clears it.
     */
    private boolean isParamSet = false;		// 标志参数是否已下发
    /**
     * Set by an accepted setAudioParam of either type; startPlay and startRecord both require it,
     * so in intercom mode one accepted call unlocks both. Only close() clears it.
     */
    private boolean isParamCorrect = false; 	// 标志参数是否正确

    // 参数实体
    private int mMode = 0;

    /**
     * Defaults reported by getAudioParam until a PARAM_MODE_PLAY call replaces them: G711A, 8000
     * Hz, bit rate 64000, 16-bit, mono, a combination checkParam would accept.
     */
    private int mPlayCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mPlayBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;
    private int mPlaySampleRate = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K;
    private int mPlayBitRate = AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K;
    private int mPlayChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;
    /**
     * A fraction from 0.0 to 1.0; getAudioParam reports it as (int)(mPlayVolume * 100), so the
     * default reads back as 50.
     */
    private float mPlayVolume = (float) 0.5;

    /**
     * Same defaults as the play side; there is no record volume.
     */
    private int mRecordCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mRecordBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;
    private int mRecordSampleRate = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K;
    private int mRecordBitRate = AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K;
    private int mRecordChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;

    // 对象
    private AudioRecoder mAudioRecoder = null;
    /**
     * Created in open() according to mMode and set back to null in close(). A null player or
     * recorder is how the public methods tell that the current mode lacks that side.
     */
    private AudioPlayer mAudioPlayer = null;
    private AudioCodec mAudioCodec = null;

    /**
     * 构造函数
     * @param nMode 对讲模式 [参考 @AudioEngine]
     */
	public AudioEngine(int nMode)
    {
        // An invalid mode is not reported here: mMode stays 0, and open() later returns
        // -2147483645 for it.
        if (nMode != CAE_PLAY && nMode != CAE_RECORDE && nMode != CAE_INTERCOM)// 模式错误
        {
            return;
        }
        mMode = nMode;
    }

    /**
     * 打开语音引擎
     */
    public int open()
    {
        int res = 0;
        // 参数错误
        if (mMode != CAE_PLAY && mMode != CAE_RECORDE && mMode != CAE_INTERCOM)
        {
            res = -2147483645;
        }
        else if (isOpened)// 已申请过播放实例
        {
            res = -2147483644;
        }
        else
        {
            // One codec, and so one native port, per open(); in CAE_INTERCOM the player and
            // recorder receive the same instance.
            mAudioCodec = new AudioCodec();
            switch (mMode)
            {
            case CAE_PLAY: // 播放
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                break;
            case CAE_RECORDE: // 录音
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            case CAE_INTERCOM: // 同时录音放音
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            default:
                // Releases the port just obtained before failing, so an open() that fails here
                // leaves no native port allocated.
                if (mAudioCodec != null)
                {
                    mAudioCodec.release();
                    mAudioCodec = null;
                }
                return -2147483642;
            }
            // A second open() now returns -2147483644 until close() runs.
            isOpened = true;
        }
        return res;
    }

    /**
     * 关闭语音引擎
     */
    public int close()
    {
        int res = 0;
        if (!isOpened) // 未创建
        {
            res = -2147483644;
        }
		else
		{
			res = 0;
			// The player and recorder are closed before the codec they were built with is
			// released. Each step overwrites res, so the returned value comes from the last step
			// that ran, normally mAudioCodec.release().
			if (mAudioPlayer != null)
			{
				res = mAudioPlayer.closePlay();
				mAudioPlayer = null;
			}
			if (mAudioRecoder != null)
			{
				res = mAudioRecoder.closeRecord();
				mAudioRecoder = null;
			}
			if (mAudioCodec != null)
			{
				res = mAudioCodec.release();
				mAudioCodec = null;
			}
			// After a reopen, setAudioParam must be accepted again, and because isParamSet is
			// false the next accepted call pushes its parameters to the new components.
			isParamCorrect = false;
			isParamSet = false;
			isOpened = false;
        }
        return res;
    }

    /**
     * 开始播放
     */
    public int startPlay()
    {
        int res = 0;
        // Needs an accepted setAudioParam; without one the result is the same code as for an
        // engine that is not open. The player starts with mPlayCodecType, which stays G711A unless
        // a PARAM_MODE_PLAY call changed it.
        if (isOpened && mAudioPlayer != null && isParamCorrect)
        {
            if (mMode == CAE_PLAY || mMode == CAE_INTERCOM)
            {
                res = mAudioPlayer.startPlay(mPlayCodecType);
            }
			else
			{
                res = -2147483647;
            }
        }
		else
		{
            res = -2147483644;
        }
        return res;
    }

    /**
     * 停止播放
     */
    public int stopPlay()
    {
        int res = 0;
        // Unlike startPlay, this does not require accepted parameters.
        if (isOpened && mAudioPlayer != null)
        {
            if (mMode == CAE_PLAY || mMode == CAE_INTERCOM)
            {
                res = mAudioPlayer.stopPlay();
            }
			else
			{
                res = -2147483647;
            }
        }
		else
		{
            res = -2147483644;
        }
        return res;
    }

    /**
     * 取数据送入播放队列buf
     * @param audioData
     * @param len
     */
    public int inputData(byte[] audioData, int len)
    {
        int res = 0;
        // The array and length go to the player unchanged; no parameter check is made, so this can
        // run before setAudioParam has been accepted.
        if (isOpened && mAudioPlayer != null)
        {
            if (mMode == CAE_PLAY || mMode == CAE_INTERCOM)
            {
                res = mAudioPlayer.inputData(audioData, len);
            }
			else
			{
                res = -2147483647;
            }
        }
		else
		{
            res = -2147483644;
        }
        return res;
    }

    /**
     * 开始录音
     */
    public int startRecord()
    {
        int res = 0;
        // Needs open(), a recorder (CAE_RECORDE or CAE_INTERCOM) and an accepted setAudioParam;
        // recording then starts with mRecordCodecType.
        if (isOpened && mAudioRecoder != null && isParamCorrect)
        {
            if (mMode == CAE_RECORDE || mMode == CAE_INTERCOM)
            {
                if (!isParamCorrect)
                {
                    res = -2147483646;
                }
				else
				{
                    res = mAudioRecoder.startRecord(mRecordCodecType);
                }
            }
			else
			{
                res = -2147483647;
            }
        }
		else
		{
            res = -2147483644;
        }
        return res;
    }

    /**
     * 取消录音
     */
    public int stopRecord()
    {
        int res = 0;
        // Like stopPlay, this does not look at isParamCorrect.
        if (isOpened && mAudioRecoder != null)
        {
            if (mMode == CAE_RECORDE || mMode == CAE_INTERCOM)
            {
                res = mAudioRecoder.stopRecord();
            }
			else
			{
                res = -2147483647;
            }
        }
		else
		{
            res = -2147483644;
        }
        return res;
    }

    /**
     * 按编码类型对输入参数进行有效性验证
     * @param audioCodecParam 需要验证的参数
     * @return 成功返回：true   异常返回：false
     */
    private boolean checkParam(AudioCodecParam audioCodecParam)
    {
        // The first pass rejects null and values outside the general ranges: codec 0 to 8, volume
        // 0 to 100, mono only, width code 2 or 3, sample rate 4000 to 48000. Each codec branch
        // below then allows only listed pairs of sample rate and bit rate; for example, G722 at
        // 16000 Hz with bit rate 16000 passes, while AAC at 44100 Hz with bit rate 8000 fails.
        if (audioCodecParam == null || audioCodecParam.nCodecType < 0
                                    || audioCodecParam.nCodecType > 8
				                    || audioCodecParam.nVolume < 0 
				                    || audioCodecParam.nVolume > 100// 参数类型验证
				                    || audioCodecParam.nChannel != AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO// 通道数，当前只支持单声道
				                    || audioCodecParam.nBitWidth < 2 
				                    || audioCodecParam.nBitWidth > 3// 精度验证
        		                    || audioCodecParam.nSampleRate < 4000 
        		                    || audioCodecParam.nSampleRate > 48000// 验证采样率
        )
        {
            return false;
        }
		
		// 根据不同编码类型验证参数
		if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM)
		{
			// PCM is judged by sample rate alone.
			if (audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K
					&& audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_16K)
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A
				|| audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U)
		{
			// Only 8000 Hz reaches the bit-rate test, and only 16000 or 64000 pass it; any other
			// sample rate falls to the else and fails.
			if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K)
			{
				if (!(audioCodecParam.nBitRate == AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						|| audioCodecParam.nBitRate == AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K))
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722)
		{
			if (audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_16K
					|| audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K)
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G723)
		{
			// G723 needs 8000 Hz and then one of the two G723 rates, 5300 or 6300.
			if (audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K)
			{
				return false;
			}
			if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_53 
					&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_63)
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726)
		{
			// G726 needs exactly 8000 Hz with bit rate 16000.
			if (audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K
					|| (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K))
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G729)
		{
			// G729 needs exactly 8000 Hz with bit rate 8000.
			if (audioCodecParam.nSampleRate != AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K
					|| (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_8K))
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC)
		{
			// The allowed AAC bit rates grow with the sample rate: 8000 Hz takes up to 32000,
			// 16000 Hz up to 64000, and 32000 Hz up to 128000 (each starting at 8000). 44100 and
			// 48000 Hz take 16000 to 128000, and any other sample rate fails.
			if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_8K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K)
				{
					return false;
				}	
			}
			else if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_16K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_8K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K)
				{
					return false;
				}	
			}
			else if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_32K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_8K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_128K)
				{
					return false;
				}	
			}
			else if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_48K
					|| audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_44K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_128K)
				{
					return false;
				}	
			}
			else
			{
				return false;
			}
		}
		else if (audioCodecParam.nCodecType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2)
		{
			// At 16000 Hz, fourteen rates from 8000 to 160000 pass and 192000 fails. At 32000,
			// 44100 and 48000 Hz, rates from 32000 to 192000 pass except 40000 and 144000.
			if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_16K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_8K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_24K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_40K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_48K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_56K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_80K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_96K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_112K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_128K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_144K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_160K)
				{
					return false;
				}	
			}
			else if (audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_32K
					|| audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_44K
					|| audioCodecParam.nSampleRate == AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_48K)
			{
				if (audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_32K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_48K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_56K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_80K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_96K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_112K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_128K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_160K
						&& audioCodecParam.nBitRate != AudioCodecParam.AudioBitRate.AUDIO_BITRATE_192K)
				{
					return false;
				}	
			}
			else
			{
				return false;
			}
		}
		
		// The first test limits nCodecType to 0 to 8, and each of those codes has a branch above,
		// so this is reached only after that codec's own checks pass.
		return true;
    }

    /**
     * 设置本地音频的参数
     * @param audioCodecParam 想要设置的参数
     * @param nType           设置类型[ PARAM_MODE_PLAY 设置本地播放 ；PARAM_MODE_RECORDE 设置本地录音；]
     */
    public int setAudioParam(AudioCodecParam audioCodecParam, int nType)
    {
        // Starts at the not-opened code, which is also returned unchanged when nType names the
        // side the mode lacks, such as PARAM_MODE_PLAY on a CAE_RECORDE engine.
        int res = -2147483644;
        if (isOpened)
        {
            // 参数：不是要求的对讲实例
            if ((nType == PARAM_MODE_PLAY && mMode == CAE_RECORDE)
					|| (nType == PARAM_MODE_RECORDE && mMode == CAE_PLAY))
            {
                return res;
            }
			
			res = 0;
			// 参数正确性校验（此处对不同编码参数进行验证）
			if (!checkParam(audioCodecParam))
			{
				Log.e("AudioEngine", "audio param error");
				// A rejected set leaves every stored field and flag as it was, including an
				// isParamCorrect set by an earlier call.
				return -2147483645;
			}
			// Stays true until close(); later rejected calls do not clear it.
			isParamCorrect = true;

			// 根据 设置类型 配置对应实体参数
			if (nType == PARAM_MODE_PLAY)
			{
				mPlayCodecType = audioCodecParam.nCodecType;
				// Zero means keep the current value, but checkParam has already rejected 0 for
				// sample rate, channel and width, so in practice only nBitRate (with PCM) and
				// nVolume can be 0 here.
				if (audioCodecParam.nSampleRate != 0)
				{
					mPlaySampleRate = audioCodecParam.nSampleRate;
				}
				if (audioCodecParam.nBitRate != 0)
				{
					mPlayBitRate = audioCodecParam.nBitRate;
				}
				if (audioCodecParam.nChannel != 0)
				{
					mPlayChannel = audioCodecParam.nChannel;
				}
				if (audioCodecParam.nBitWidth != 0)
				{
					mPlayBitWidth = audioCodecParam.nBitWidth;
				}
                if (audioCodecParam.nVolume != 0)
                {
                    // For example, 75 gives 0.75; a value of 0 leaves the previous volume in
                    // place.
                    mPlayVolume = 1.0F * audioCodecParam.nVolume / 100.0F;
                }
            }
			else if (nType == PARAM_MODE_RECORDE)
			{
				mRecordCodecType = audioCodecParam.nCodecType;
				if (audioCodecParam.nSampleRate != 0)
				{
					mRecordSampleRate = audioCodecParam.nSampleRate;
				}
				if (audioCodecParam.nBitRate != 0)
				{
					mRecordBitRate = audioCodecParam.nBitRate;
				}
				if (audioCodecParam.nChannel != 0)
				{
					mRecordChannel = audioCodecParam.nChannel;
				}
				if (audioCodecParam.nBitWidth != 0)
				{
					mRecordBitWidth = audioCodecParam.nBitWidth;
				}
            }
			else
			{
                return -2147483645;
            }
			
			// 发送控制命令到流程中
			if (!isParamSet)
			{
				if (mAudioRecoder != null)
				{
					mAudioRecoder.setAudioPlayParam(audioCodecParam);
				}
				if (mAudioPlayer != null)
				{
					mAudioPlayer.setAudioPlayParam(audioCodecParam);
				}
                // isOpened implies open() created the codec, so it is non-null here.
                mAudioCodec.setAudioParam(audioCodecParam);
                isParamSet = true;
            }
        }
        return res;
    }

    /**
     * 获得音频的参数列表
     * @param audioCodecParam 输出参数
     * @param nType           设置类型[PARAM_MODE_PLAY 或者 PARAM_MODE_RECORDE]
     */
    public int getAudioParam(AudioCodecParam audioCodecParam, int nType)
    {
        int res = -2147483644;
        if (isOpened)
        {
            res = 0;
            // A null target is checked only after the open test, so an engine that is not open
            // reports -2147483644 even for null.
            if (audioCodecParam == null)
            {
                res = -2147483645;
            }
			else if ((nType == PARAM_MODE_PLAY && mMode == CAE_RECORDE)
					|| (nType == PARAM_MODE_RECORDE && mMode == CAE_PLAY))
			{
                res = -2147483644;
            }
			else
			{
				// 根据 设置类型 配置对应实体参数
				if (nType == PARAM_MODE_PLAY)
				{
					audioCodecParam.nCodecType = mPlayCodecType;
					audioCodecParam.nBitRate = mPlayBitRate;
					audioCodecParam.nBitWidth = mPlayBitWidth;
					audioCodecParam.nChannel = mPlayChannel;
					audioCodecParam.nSampleRate = mPlaySampleRate;
                    // Reports the stored fraction, not any level set later through setVolume.
                    audioCodecParam.nVolume = (int)(mPlayVolume * 100);
                }
				else if (nType == PARAM_MODE_RECORDE)
				{
					audioCodecParam.nCodecType = mRecordCodecType;
					audioCodecParam.nBitRate = mRecordBitRate;
					audioCodecParam.nBitWidth = mRecordBitWidth;
					audioCodecParam.nChannel = mRecordChannel;
					audioCodecParam.nSampleRate = mRecordSampleRate;
                }
				else
				{
                    res = -2147483645;
                }
            }
        }
        return res;
    }

    /**
     * 设置回调函数
     * @param dataCbf 回调函数类
     * @param nType   回调类型：[PLAY_DATA_CALLBACK、RECORDE_DATA_CALLBACK、CAPTURE_DATA_CALLBACK、ERROR_INFO_CALLBACK、INTERCOM_PCMDATA_CALLBACK]
     */
    public int setAudioCallBack(AudioBaseCallBack dataCbf, int nType)
    {
        int res = -2147483644;
        if (!isOpened) // 未打开
        {
            // Here an engine that is not open returns -2147483646, unlike most methods, and a mode
            // mismatch returns -2147483644.
            return -2147483646;
        }
		else if ((nType == PLAY_DATA_CALLBACK && mMode == CAE_RECORDE)
				|| (mMode == CAE_PLAY && (nType == RECORDE_DATA_CALLBACK || nType == CAPTURE_DATA_CALLBACK
						|| nType == INTERCOM_PCMDATA_CALLBACK)))
        {
            return res;
        }

        res = 0;
        // 根据回调类型进行回调函数设置
        switch (nType)
        {
		case PLAY_DATA_CALLBACK: // PCM回调
			// dataCbf must implement the interface that matches nType; a mismatched object throws
			// ClassCastException instead of returning a status code.
			mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack) dataCbf);
			break;
		case RECORDE_DATA_CALLBACK: // 编码返回回调
			mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack) dataCbf);
			break;
		case CAPTURE_DATA_CALLBACK: // Capture PCM回调
			mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack) dataCbf);
			break;
		case ERROR_INFO_CALLBACK: // 错误信息回调
			// Only the player receives the error callback; in CAE_RECORDE the call still returns
			// 0.
			if (mAudioPlayer != null)
			{
				mAudioPlayer.setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack) dataCbf);
			}
			if (mAudioRecoder != null)
			{
			}
			break;
		case INTERCOM_PCMDATA_CALLBACK:
			// Besides registering the callback, this turns on the AMer function on the shared
			// codec port; openAMer's result does not affect res.
			mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.AMerDataCallBack) dataCbf);
			if (mAudioCodec != null)
			{
				mAudioCodec.openAMer();
			}
			break;
		default:
			res = -2147483645;
			break;
        }
        return res;
    }

    /**
     * 设置采集方式
     */
    public int setMicroPhone(int mic)
    {
        int res = -2147483644;
        // Works in any mode that has a recorder; the mic code is passed through without a range
        // check.
        if (isOpened && mMode != CAE_PLAY && mAudioRecoder != null)
        {
            res = mAudioRecoder.setMicroPhone(mic);
        }
        return res;
    }

    /**
     * 设置aec的参考下标
     * @param nTimeInterval 参考下标
     */
    public int setAECParam(int nTimeInterval)
    {

        int res = -2147483644;
        // Codec-level setters such as this need only open(), since every mode has a codec, and
        // they return the native result directly.
        if (isOpened && mAudioCodec != null)
        {
            res = mAudioCodec.setAecRefIndex(nTimeInterval);
        }
        return res;
    }

    /**
     * 设置是否写文件
     */
    public int setWriteFile(boolean bIsWrite)
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            res = mAudioCodec.setWriteFile(bIsWrite);
        }
        return res;

    }

    /**
     * 设置音量
     */
    public int setVolume(int nVolume)
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            // Goes straight to the codec without updating mPlayVolume, so getAudioParam still
            // reports the volume from setAudioParam.
            res = mAudioCodec.setVolume(nVolume);
        }
        return res;
    }

    /**
     * 设置语音对讲类型 [半双工、全双工]
     */
    public int setIntercomType(int nType)
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            // The type is not checked against AudioCodecParam.IntercomType here; native code
            // receives it as given.
            res = mAudioCodec.setIntercomType(nType);
        }
        return res;
    }

    /**
     * 设置扬声器
     * @param audioManager android.media.AudioManager
     */
    @SuppressWarnings ("static-access")
    public int setSpeakerType(AudioManager audioManager, int nType)
    {
        int res = -2147483644;
        if (isOpened && mAudioPlayer != null)
        {
            // The player is asked first, and the AudioManager is changed only if it returns 0, so
            // an unknown nType reaches the player before being rejected below.
            res = mAudioPlayer.changeSpeaker(nType);
			if (res == 0)
			{
				switch (nType)
				{
				case SPEAKER_VOICE_CALL:
					audioManager.setSpeakerphoneOn(false);
					// The mode constants are read through the instance, which is why the
					// static-access warning is suppressed on this method.
					audioManager.setMode(audioManager.MODE_IN_CALL);
					res = 0;
					break;
				case SPEAKER_MUSIC:
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(audioManager.MODE_NORMAL);
					res = 0;
					break;
				default:
					res = -2147483645;
					break;
				}
			}
        }
        return res;
    }

    /**
     * 打开回音消除，降噪抑制
     */
    public int openAecHF()
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            res = mAudioCodec.openAecHF();
        }
        return res;
    }

    /**
     * 打开增益控制
     */
    public int openAGC()
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            res = mAudioCodec.openAGC();
        }
        return res;
    }

    /**
     * 设置快速降噪模式
     */
    public int setFastDenoiseMode(boolean bIsFastDenoise)
    {
        int res = -2147483644;
        if (isOpened && mAudioCodec != null)
        {
            res = mAudioCodec.setFastDenoiseMode(bIsFastDenoise);
        }
        return res;
    }

    public int getVersion()
    {
        // A fixed value compiled into this class, returned even when the engine is not open; no
        // native call is made.
        return 50398240;
    }
}
