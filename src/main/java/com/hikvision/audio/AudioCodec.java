/*
 * Wraps one port number obtained from the native AudioEngine library and forwards every operation
 * to native code together with that port. The constructor asks native code for a port, each public
 * method passes mPort plus its own arguments to a private native function and returns that
 * function's int result unchanged, and release() hands the port back. AudioEngine creates one
 * instance per open(), shares it between its player and recorder, and releases it last in close().
 */
package com.hikvision.audio;

/**
 * Package-private, so only classes in com.hikvision.audio can create it; AudioEngine gives the
 * same instance to both the AudioPlayer and the AudioRecoder it builds.
 */
class AudioCodec
{
	/**
	* 音频支持类型
	*/
	public static class AudioParamDown
	{
        /**
         * 编码类型
         */
        public int nCodecType;

        /**
         * 采样精度
         */
        public int nBitWidth;

        /**
         * 采样率
         */
        public int nSampleRate;

        /**
         * 码率
         */
        public int nBitRate;

        /**
         * 声道数
         */
        public int nChannel;

        /**
         * 音量
         */
        public int nVolume;
    }

    /**
     * Holds -1 until the constructor stores the value returned by GetPort; every public method
     * passes this value back to native code as the port argument.
     */
    private int			mPort				= -1;									// 端口号
    public static final int	AAC_ENC_SIZE		= 640;
    public static final int	AAC_DEC_SIZE		= 320;
    public static final int	G722_ENC_SIZE		= 80;
    public static final int	G722_DEC_SIZE		= 640 * 2;
    public static final int	G711_ENC_SIZE		= 160;
    public static final int	G711_DEC_SIZE		= 320;
    public static final int	G726_ENC_SIZE		= 80;
    public static final int	G726_DEC_SIZE		= 640;
    public static final int	G729_ENC_SIZE		= 10;
    public static final int	G729_DEC_SIZE		= 160;
    public static final int	G723_ENC_SIZE		= 40;
    public static final int	G723_DEC_SIZE		= 2400;

    /**
     * MPEG2_DEC_SIZE is a compile-time constant, so this qualified forward reference is folded by
     * the compiler rather than read before initialisation: 2304 * 2 = 4608, and 4608 / 32 = 144.
     */
    public static final int	MPEG2_ENC_SIZE		= AudioCodec.MPEG2_DEC_SIZE / 32;
    public static final int	MPEG2_DEC_SIZE		= 2304 * 2;

    private static final String TAG					= "AudioCodec";

    static {
        // Runs once when the class is initialised, which happens before any constructor, so
        // GetPort and the other native methods are already bound when an instance exists; if the
        // library cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("AudioEngine");
    }

    public AudioCodec()
    {
        mPort = GetPort();
    }

    public int release()
    {
        // mPort is not reset afterwards; AudioEngine.close() drops its reference to this object
        // right after calling release().
        return FreePort(mPort);
    }

    public int openAudioDecoder(int nType)
    {
        return OpenAudioDecoder(mPort, nType);
    }

    public int decodeAudioData(byte[] decInBuffer, int nDecInBufferSize, byte[] decOutBuffer)
    {
        // The caller's arrays and size go straight to native code, with no length checks on this
        // side, and the result is passed back unchanged.
        return DecodeAudioData(mPort, decInBuffer, nDecInBufferSize, decOutBuffer);
    }

    public int openAudioEncoder(int nType)
    {
        return OpenAudioEncoder(mPort, nType);
    }

    public int encodeAudioData(byte[] audioBuffer, int readBytes, byte[] encOutBuffer)
    {
        return EncodeAudioData(mPort, audioBuffer, readBytes, encOutBuffer);
    }

    public int setAudioParam(AudioCodecParam param)
    {
        return SetAudioParam(mPort, param);
    }

    public int setAecRefIndex(int nTimeInterval)
    {
        return SetAecBufRefIndex(mPort, nTimeInterval);
    }

    public int setWriteFile(boolean bIsWrite)
    {
        return SetWriteFile(mPort, bIsWrite);
    }

    public int setVolume(int nVolume)
    {
        return SetVolume(mPort, nVolume);
    }

    public int openAMer()
    {
        return OpenAMer(mPort);
    }

    public int setIntercomType(int nType)
    {
        return SetIntercomType(mPort, nType);
    }

    public int openAecHF()
    {
        return OpenAecHF(mPort);
    }

    public int openAGC()
    {
        return OpenAGC(mPort);
    }

    public int setFastDenoiseMode(boolean bIsFastDenoise)
    {
        return FastDenoiseMode(mPort, bIsFastDenoise);
    }

    private native int GetPort();

    private native int FreePort(int port);

    private native int OpenAudioEncoder(int port, int type);

    private native int EncodeAudioData(int port, byte[] audioBuffer, int readBytes, byte[] encOutBuffer);

    private native int OpenAudioDecoder(int port, int type);

    private native int DecodeAudioData(int port, byte[] decInBuffer, int nDecInBufferSize, byte[] decOutBuffer);

    private native int CloseAudioEncoder(int port);

    private native int CloseAudioDecoder(int port);

    private native int SetAudioParam(int port, AudioCodecParam pAudioParam);

    private native int SetAecBufRefIndex(int port, int nTimeInterval);

    private native int SetWriteFile(int port, boolean bIsWrite);

    private native int SetVolume(int port, int nVolume);

    private native int OpenAMer(int port);

    private native int SetIntercomType(int port, int nType);

    private native int OpenAecHF(int port);

    private native int OpenAGC(int port);

    private native int FastDenoiseMode(int port, boolean bIsFastDenoise);
}
