/*
 * Defines the parameter object that AudioEngine validates, stores and forwards, plus the integer
 * codes each field may take, grouped into nested constant classes for intercom type, capture
 * source, codec, sample rate, bit rate, channel count and sample width. AudioEngine.checkParam
 * accepts or rejects an instance by these codes and by per-codec sample-rate and bit-rate pairs.
 * setAudioParam then copies the fields into its play or record settings and hands the object
 * itself to the player, recorder and native codec, while getAudioParam fills a caller-supplied
 * instance. The six int fields are plain mutable state with no checks of their own.
 */
package com.hikvision.audio;

public class AudioCodecParam
{
	/**
     * 语音对讲类型
     */
	public static class IntercomType
	{
        /**
         * 半双工
         */
        public static final int HALF_DUPLEX = 0;

        /**
         * 全双工
         */
        public static final int FULL_DUPLEX = 1;
    }

    /**
     * 录音源
     */
    public static class AudioMicType
    {
        /**
         * Taken from Android's MediaRecorder.AudioSource, so the value is the platform's own
         * source id rather than one chosen here.
         */
        public static final int DEFAULT = android.media.MediaRecorder.AudioSource.DEFAULT;

        public static final int AUDIO_MIC = android.media.MediaRecorder.AudioSource.MIC;

        /**
         * The code AudioEngine.setMicroPhone takes for MediaRecorder.AudioSource.CAMCORDER (5), as
         * 0 and 1 above are its codes for DEFAULT and MIC.
         */
        public static final int AUDIO_CAMCORDER = 2;
    }

    /**
     * 音频编解码类型
     */
    public static class AudioEncodeType
    {
        /**
         * PCM（支持对讲：8000/16000）
         */
        public static final int AUDIO_TYPE_PCM = 0;

        /**
         * G711a（支持对讲，8000/16000）
         */
        public static final int AUDIO_TYPE_G711A = 1;

        /**
         * G711u（支持对讲，8000/16000)
         */
        public static final int AUDIO_TYPE_G711U = 2;

        /**
         * G722（支持对讲，16000/16000)
         */
        public static final int AUDIO_TYPE_G722 = 3;

        /**
         * G726（支持对讲，8000/16000）
         */
        public static final int AUDIO_TYPE_G726 = 4;

        /**
         * MPEG2，支持对讲，参数推荐(16000/16000) (16000/112000) (32000/128000) (44100/96000 (44100/112000 (44100/80000)
         * (44100/128000) (48000/160000)
         */
        public static final int AUDIO_TYPE_MPEG2 = 5;

        /**
         * AAC，支持对讲
         */
        public static final int AUDIO_TYPE_AAC = 6;

        /**
         * G723，支持对讲，参数(8000/5300) (8000/6300)
         */
        public static final int AUDIO_TYPE_G723 = 7;

        /**
         * G729，支持对讲，参数(8000/8000)
         */
        public static final int AUDIO_TYPE_G729 = 8;

    }

    /**
     * 音频采样码率
     */
    public static class AudioSampleRate
    {
        /**
         * 采样率8K
         */
        public static final int AUDIO_SAMPLERATE_8K = 8000;

        /**
         * 采样率16K
         */
        public static final int AUDIO_SAMPLERATE_16K = 16000;

        /**
         * 采样率32K
         */
        public static final int AUDIO_SAMPLERATE_32K = 32000;

        /**
         * 采样率44K
         */
        public static final int AUDIO_SAMPLERATE_44K = 44100;

        /**
         * 采样率48K
         */
        public static final int AUDIO_SAMPLERATE_48K = 48000;
    }

    /**
     * 音频码率
     */
    public static class AudioBitRate
    {
        /**
         * Each value is the number in its name times 1000. checkParam compares nBitRate against
         * these constants for exact equality, so for G711 at 8000 Hz the value 64000 passes while
         * 63999 fails.
         */
        public static final int AUDIO_BITRATE_8K = 8000;

        public static final int AUDIO_BITRATE_16K = 16000;

        public static final int AUDIO_BITRATE_24K = 24000;

        public static final int AUDIO_BITRATE_32K = 32000;

        public static final int AUDIO_BITRATE_40K = 40000;

        public static final int AUDIO_BITRATE_48K = 48000;

        public static final int AUDIO_BITRATE_56K = 56000;

        public static final int AUDIO_BITRATE_64K = 64000;

        public static final int AUDIO_BITRATE_80K = 80000;

        public static final int AUDIO_BITRATE_96K = 96000;

        public static final int AUDIO_BITRATE_112K = 112000;

        public static final int AUDIO_BITRATE_128K = 128000;

        public static final int AUDIO_BITRATE_144K = 144000;

        public static final int AUDIO_BITRATE_160K = 160000;

        public static final int AUDIO_BITRATE_192K = 192000;

        /**
         * These two are the only bit rates checkParam accepts for G723, which it also limits to
         * 8000 Hz.
         */
        public static final int AUDIO_BITRATE_53 = 5300;

        public static final int AUDIO_BITRATE_63 = 6300;
    }

    /**
     * 音频通道类型
     */
    public static class AudioChannel
    {
        /**
         * 单声道
         */
        public static final int AUDIO_CHANNEL_MONO = 1;

        /**
         * 立体声
         */
        public static final int AUDIO_CHANNEL_STEREO = 2;
    }

    /**
     * 音频采样精度
     */
    public static class AudioBitWidth
    {
        /**
         * 8位
         */
        public static final int AUDIO_WIDTH_8BIT = 3;

        /**
         * 16位
         */
        public static final int AUDIO_WIDTH_16BIT = 2;
    }

    /*
     * 音频编码参数
     * nCodecType  编码类型（AudioEncodeType）
     * nSampleRate 采样率（AudioSampleRate）
     * nBitRate    码率（AudioBitRate）
     * nVolume     音量
     * nBitWidth   采样精度（AudioBitWidth）
     * nChannel    通道数（AudioChannel）
     */
    public int nCodecType;

    /**
     * checkParam first requires 4000 to 48000, then per codec an exact AudioSampleRate value. For
     * example, 22050 passes the range test but matches no codec branch.
     */
    public int nSampleRate;

    /**
     * Only the codec branches of checkParam test this; the PCM branch does not, so any value, 0
     * included, passes with PCM at 8000 or 16000 Hz.
     */
    public int nBitRate;

    /**
     * checkParam allows 0 to 100. For playback, setAudioParam stores it as a fraction (75 becomes
     * 0.75) and skips 0, and getAudioParam multiplies by 100 and truncates back to int; record
     * settings carry no volume.
     */
    public int nVolume;

    /**
     * checkParam accepts only 2 or 3, the two AudioBitWidth codes; there the larger code, 3, is
     * the 8-bit one.
     */
    public int nBitWidth;

    /**
     * checkParam rejects anything other than AUDIO_CHANNEL_MONO (1), so a stereo request never
     * reaches the engine's stored settings.
     */
    public int nChannel;

}
