/*
 * Robolectric tests of AudioEngine's play and record paths and its rules for state and parameters.
 * Data written to any AudioTrack is captured through a ShadowAudioTrack listener, and recording is
 * driven by a custom ShadowAudioRecord source plus a reflected call that posts the recorder's
 * periodic notice. Each test checks return codes against the three named error constants or
 * literal codes, along with the state of the tracks and recorders the engine created. The listener
 * is registered before each test and removed after it, and the record source is cleared, so no
 * test sees another's data.
 */
package com.hikvision.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies shadow AudioTrack, AudioRecord and AudioManager classes, so no audio
 * hardware is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    /**
     * Return codes the engine gives for the named cases, as the tests below use them; other codes
     * are compared as literals where they occur.
     */
    private static final int NOT_OPENED = -2147483644;
    private static final int BAD_PARAM = -2147483645;
    private static final int WRONG_STATE = -2147483628;

    /** 写入 AudioTrack 的数据，按写入顺序 */
    private final ByteArrayOutputStream mTrackBytes = new ByteArrayOutputStream();
    /**
     * Distinct tracks in the order they were first written to, so index 0 is the first track the
     * engine played through.
     */
    private final List<AudioTrack> mTracks = new ArrayList<>();
    /**
     * Called for every write to any AudioTrack; it copies the bytes and notes the track.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mTrackListener =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    mTrackBytes.write(data, 0, data.length);
                    if (!mTracks.contains(track)) {
                        mTracks.add(track);
                    }
                }
            };

    /**
     * Registration is static in ShadowAudioTrack, so it has to be undone in tearDown or data from
     * one test would reach the next.
     */
    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(mTrackListener);
    }

    /**
     * clearSource removes any source provider a test installed, so later tests do not read that
     * test's captured data.
     */
    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(mTrackListener);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Baseline parameters the engine accepts: G711A, 8 kHz, 64 kbit/s, 16-bit mono, volume 80.
     * Tests copy it and change one field to trigger a rejection.
     */
    private static AudioCodecParam g711a() {
        AudioCodecParam param = new AudioCodecParam();
        param.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
        param.nSampleRate = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_8K;
        param.nBitRate = AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K;
        param.nBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;
        param.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;
        param.nVolume = 80;
        return param;
    }

    /**
     * Bytes seed, seed+7, seed+14 and so on, wrapping in a byte, so lost, duplicated or reordered
     * bytes change the array comparison.
     */
    private static byte[] pattern(int len, int seed) {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) (seed + i * 7);
        }
        return data;
    }

    /**
     * Asserts every step, so a failure to open, set parameters or start shows up in the calling
     * test at once.
     */
    private static AudioEngine playingEngine() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.startPlay());
        return engine;
    }

    /** 像录音硬件那样通知一个周期的数据已就绪 */
    private static void notifyPeriod(AudioRecord record) throws Exception {
        // postEventFromNative is private and static in AudioRecord, so it is reached by
        // reflection. Event 3 is sent with a WeakReference to the recorder, as the method expects.
        Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(record), 3, 0, 0, null);
        // The event is delivered through a Handler on the main looper; idling it runs the engine's
        // listener before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playDecodesInputToCallbackAndTrack() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY));
        final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        assertEquals(0, engine.setAudioCallBack(new AudioEngineCallBack.PlayDataCallBack() {
            @Override
            public void onPlayDataCallBack(byte[] pcm, int len) {
                decoded.write(pcm, 0, len);
            }
        }, AudioEngine.PLAY_DATA_CALLBACK));
        assertEquals(0, engine.startPlay());

        // G711 帧长 160 字节：400 字节解出两帧，余下 80 字节待下次
        byte[] encoded = pattern(400, 3);
        // 400 bytes hold two 160-byte G711 frames; the last 80 bytes wait for more input and reach
        // neither the callback nor the track.
        assertEquals(0, engine.inputData(encoded, encoded.length));

        // The expected decoded PCM and the track data are the first 320 input bytes unchanged, so
        // both must match the input byte for byte.
        byte[] twoFrames = Arrays.copyOf(encoded, 320);
        assertArrayEquals(twoFrames, decoded.toByteArray());
        assertArrayEquals(twoFrames, mTrackBytes.toByteArray());
        AudioTrack track = mTracks.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        // stopPlay pauses the track rather than releasing it; only close leaves it
        // STATE_UNINITIALIZED.
        assertEquals(0, engine.stopPlay());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        assertEquals(0, engine.close());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // After close, input returns NOT_OPENED just as on an engine that was never opened.
        assertEquals(NOT_OPENED, engine.inputData(encoded, encoded.length));
    }

    @Test
    public void recordDeliversCapturedAndEncodedData() throws Exception {
        final List<AudioRecord> records = new ArrayList<>();
        final byte[] captured = pattern(320, 11);
        // Notes each recorder the engine creates and feeds every read with up to 320 bytes copied
        // from captured.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                if (!records.contains(record)) {
                    records.add(record);
                }
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        int n = Math.min(size, captured.length);
                        System.arraycopy(captured, 0, data, offset, n);
                        return n;
                    }
                };
            }
        });

        AudioEngine engine = new AudioEngine(AudioEngine.CAE_RECORDE);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_RECORDE));
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final ByteArrayOutputStream enc = new ByteArrayOutputStream();
        assertEquals(0, engine.setAudioCallBack(new AudioEngineCallBack.CaptureDataCallBack() {
            @Override
            public void onCaptureDataCallBack(byte[] data, int len) {
                pcm.write(data, 0, len);
            }
        }, AudioEngine.CAPTURE_DATA_CALLBACK));
        assertEquals(0, engine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(byte[] data, int len) {
                enc.write(data, 0, len);
            }
        }, AudioEngine.RECORDE_DATA_CALLBACK));
        assertEquals(0, engine.startRecord());

        // The provider is called once the engine's recorder needs a source, so by now records
        // holds the engine's recorder.
        AudioRecord record = records.get(0);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
        notifyPeriod(record);
        // One period notice delivers the 320 captured bytes to both the raw capture callback and
        // the encoded record callback, and both must equal the source data.
        assertArrayEquals(captured, pcm.toByteArray());
        assertArrayEquals(captured, enc.toByteArray());

        assertEquals(0, engine.stopRecord());
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        // A notice after stopRecord must add nothing: the encoded output stays at 320 bytes.
        notifyPeriod(record);
        assertEquals(captured.length, enc.size());
        assertEquals(0, engine.close());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    }

    /**
     * Before open, every switch returns NOT_OPENED. After open, the processing switches and volume
     * work, but the speaker type can only change once playback has started.
     */
    @Test
    public void speakerAndProcessingSwitchesFollowEngineRules() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(NOT_OPENED, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        assertEquals(NOT_OPENED, engine.openAecHF());
        assertEquals(NOT_OPENED, engine.openAGC());
        assertEquals(NOT_OPENED, engine.setFastDenoiseMode(true));
        assertEquals(NOT_OPENED, engine.setVolume(50));

        assertEquals(0, engine.open());
        // 未开始播放时不能切换扬声器
        assertEquals(WRONG_STATE, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        assertEquals(0, engine.openAecHF());
        assertEquals(0, engine.openAGC());
        assertEquals(0, engine.setFastDenoiseMode(true));
        assertEquals(0, engine.setVolume(50));
        // 50 is accepted and 101 returns BAD_PARAM, so the volume range includes 50 and excludes
        // 101.
        assertEquals(BAD_PARAM, engine.setVolume(101));

        assertEquals(0, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.startPlay());
        // The music type turns the speakerphone on and keeps MODE_NORMAL; the voice-call type
        // turns it off and uses MODE_IN_CALL.
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_VOICE_CALL));
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        // An unknown type 7 returns BAD_PARAM and leaves the speakerphone as the voice-call switch
        // set it.
        assertEquals(BAD_PARAM, engine.setSpeakerType(audioManager, 7));
        assertFalse(audioManager.isSpeakerphoneOn());

        // A record-only engine has no player, and the speaker switch returns NOT_OPENED even
        // though it is open.
        AudioEngine recorder = new AudioEngine(AudioEngine.CAE_RECORDE);
        assertEquals(0, recorder.open());
        assertEquals(NOT_OPENED, recorder.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        engine.close();
        recorder.close();
    }

    /**
     * Switching the speaker type builds a new track: the first is released, and later input plays
     * on a second track using USAGE_VOICE_COMMUNICATION.
     */
    @Test
    public void speakerSwitchReleasesThePreviousTrack() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        AudioEngine engine = playingEngine();
        byte[] frame = pattern(160, 5);
        assertEquals(0, engine.inputData(frame, frame.length));
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_VOICE_CALL));
        assertEquals(0, engine.inputData(frame, frame.length));

        // mTracks only counts tracks that received data; one frame before and one after the switch
        // give exactly two.
        assertEquals(2, mTracks.size());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, mTracks.get(0).getState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, mTracks.get(1).getPlayState());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, mTracks.get(1).getAudioAttributes().getUsage());
        engine.close();
    }

    /**
     * Open, parameter and start rules for a play engine. A second open fails, start needs
     * parameters that were accepted, a rejected parameter set leaves the engine unable to start,
     * and close drops the parameters.
     */
    @Test
    public void openAndParamRules() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(NOT_OPENED, engine.startPlay());
        assertEquals(NOT_OPENED, engine.inputData(new byte[160], 160));
        assertEquals(NOT_OPENED, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(NOT_OPENED, engine.close());

        assertEquals(0, engine.open());
        // Opening an engine that is already open returns NOT_OPENED, the same code as the calls
        // made before open.
        assertEquals(NOT_OPENED, engine.open());
        // 参数未下发前不能播放
        assertEquals(NOT_OPENED, engine.startPlay());
        // 播放实例不接受录音参数，也不能录音
        assertEquals(NOT_OPENED, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_RECORDE));
        // A play engine cannot record, and startRecord returns NOT_OPENED.
        assertEquals(NOT_OPENED, engine.startRecord());
        AudioCodecParam wrongRate = g711a();
        wrongRate.nSampleRate = AudioCodecParam.AudioSampleRate.AUDIO_SAMPLERATE_16K;
        // With G711A, a 16 kHz rate or stereo is refused with BAD_PARAM.
        assertEquals(BAD_PARAM, engine.setAudioParam(wrongRate, AudioEngine.PARAM_MODE_PLAY));
        AudioCodecParam stereo = g711a();
        stereo.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_STEREO;
        assertEquals(BAD_PARAM, engine.setAudioParam(stereo, AudioEngine.PARAM_MODE_PLAY));
        // The failed calls above did not count as setting parameters, so starting is still
        // refused.
        assertEquals(NOT_OPENED, engine.startPlay());

        assertEquals(0, engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY));
        AudioCodecParam read = new AudioCodecParam();
        // Reading back returns the volume and bit rate that were set.
        assertEquals(0, engine.getAudioParam(read, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(80, read.nVolume);
        assertEquals(AudioCodecParam.AudioBitRate.AUDIO_BITRATE_64K, read.nBitRate);
        assertEquals(0, engine.startPlay());
        // Starting twice returns WRONG_STATE, not success.
        assertEquals(WRONG_STATE, engine.startPlay());

        // 重新打开后须再次设置参数
        assertEquals(0, engine.close());
        // Parameters do not survive close, so after reopening, startPlay is refused again until
        // they are set.
        assertEquals(0, engine.open());
        assertEquals(NOT_OPENED, engine.startPlay());
        engine.close();

        // Engine type 9 is checked at open, not in the constructor.
        assertEquals(BAD_PARAM, new AudioEngine(9).open());
    }

    /**
     * Input is only accepted while playing, and stopPlay only works while playing. A partial frame
     * left at stop is dropped so playback resumes with fresh data only.
     */
    @Test
    public void inputRulesWhilePlayingStoppedAndResumed() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        engine.open();
        engine.setAudioParam(g711a(), AudioEngine.PARAM_MODE_PLAY);
        assertEquals(WRONG_STATE, engine.inputData(new byte[160], 160));
        assertEquals(WRONG_STATE, engine.stopPlay());
        assertEquals(0, engine.startPlay());

        // A null buffer returns BAD_PARAM before any length check.
        assertEquals(BAD_PARAM, engine.inputData(null, 160));
        // 超出缓存的一块整块拒收
        assertEquals(-2147483631, engine.inputData(new byte[8001], 8001));
        // The oversized block was refused whole: nothing reached the track.
        assertEquals(0, mTrackBytes.size());

        // 停止时丢弃未满一帧的数据，恢复后从新数据开始
        byte[] part = pattern(100, 1);
        // 100 bytes is less than one 160-byte frame, so nothing plays yet; the bytes wait in the
        // buffer.
        assertEquals(0, engine.inputData(part, part.length));
        assertEquals(0, engine.stopPlay());
        assertEquals(0, engine.startPlay());
        byte[] frame = pattern(160, 9);
        assertEquals(0, engine.inputData(frame, frame.length));
        // Only the 160 new bytes were played, which shows stopPlay discarded the 100 waiting
        // bytes.
        assertArrayEquals(frame, mTrackBytes.toByteArray());
        engine.close();
    }

    /**
     * Callback types are checked against the engine's role. On a play engine the intercom PCM
     * callback is refused like the other record callbacks, a record engine refuses the play
     * callback, and an unknown type gives BAD_PARAM.
     */
    @Test
    public void callbackRules() {
        AudioEngineCallBack.AMerDataCallBack amer = new AudioEngineCallBack.AMerDataCallBack() {
            @Override
            public void onAMerDataCallBack(byte[] pcm, int len) {
            }
        };
        AudioEngine player = new AudioEngine(AudioEngine.CAE_PLAY);
        // Before open, this call returns its own code, not NOT_OPENED.
        assertEquals(-2147483646, player.setAudioCallBack(amer, AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        player.open();
        // 只播放的实例没有录音，扩声回调同其他录音回调一样被拒
        assertEquals(NOT_OPENED, player.setAudioCallBack(amer, AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        assertEquals(BAD_PARAM, player.setAudioCallBack(amer, 9));
        player.close();

        AudioEngine recorder = new AudioEngine(AudioEngine.CAE_RECORDE);
        recorder.open();
        assertEquals(NOT_OPENED, recorder.setAudioCallBack(new AudioEngineCallBack.PlayDataCallBack() {
            @Override
            public void onPlayDataCallBack(byte[] pcm, int len) {
            }
        }, AudioEngine.PLAY_DATA_CALLBACK));
        // The intercom PCM callback is accepted on a record engine.
        assertEquals(0, recorder.setAudioCallBack(amer, AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        recorder.close();
    }

    /**
     * A play failure must not leave the engine stuck. After a failed resume or speaker switch, the
     * next startPlay rebuilds a working track.
     */
    @Test
    public void trackThatFailsToPlayIsRebuiltOnNextStart() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        AudioEngine engine = playingEngine();
        byte[] frame = pattern(160, 5);
        // 暂停后恢复时播放失败，下次开始重建播放器
        assertEquals(0, engine.stopPlay());
        // Makes AudioTrack.play throw IllegalStateException, so the engine's play call fails
        // inside startPlay.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        assertEquals(-2147483639, engine.startPlay());
        ShadowAudioTrack.enableIllegalStateOnPlay(false);
        // With play working again, startPlay succeeds and the frame reaches the track.
        assertEquals(0, engine.startPlay());
        assertEquals(0, engine.inputData(frame, frame.length));
        assertArrayEquals(frame, mTrackBytes.toByteArray());

        // 切换扬声器时新播放器播放失败：不再收数据，重新开始后照常播放
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        // The same failure on the new track made by a speaker switch returns the same code and
        // leaves the engine not playing, so input returns WRONG_STATE.
        assertEquals(-2147483639, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_VOICE_CALL));
        ShadowAudioTrack.enableIllegalStateOnPlay(false);
        assertEquals(WRONG_STATE, engine.inputData(frame, frame.length));
        assertEquals(0, engine.startPlay());
        assertEquals(0, engine.inputData(frame, frame.length));
        // Only two frames were ever written: one after the first recovery and one after the
        // second.
        assertEquals(2 * frame.length, mTrackBytes.size());
        engine.close();
    }

    /**
     * An AAC play engine must reject an ADTS header whose frame length is 0 and then decode a
     * valid frame that follows.
     */
    @Test
    public void aacFalseSyncWordIsSkipped() {
        AudioCodecParam aac = g711a();
        aac.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC;
        aac.nBitRate = AudioCodecParam.AudioBitRate.AUDIO_BITRATE_16K;
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(aac, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.startPlay());

        // 同步字后帧长为 0 的假头被拒；其后的 20 字节 ADTS 帧照常解码播放
        byte[] falseHeader = {(byte) 0xFF, (byte) 0xF1, 0, 0, 0, 0, 0};
        // Sync bytes 0xFF 0xF1 but a frame length field of 0, so the header is refused with this
        // code instead of waiting for more data.
        assertEquals(-2147483630, engine.inputData(falseHeader, falseHeader.length));
        byte[] frame = pattern(20, 1);
        // The 13-bit ADTS frame length is the low 2 bits of byte 3, all of byte 4 and the top 3
        // bits of byte 5: (0 << 11) | (2 << 3) | (0x80 >> 5) = 16 + 4 = 20, the whole array.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[3] = 0;
        frame[4] = 2;
        frame[5] = (byte) 0x80;
        assertEquals(0, engine.inputData(frame, frame.length));
        // The track receives exactly the 20 input bytes, so decoding passes the frame through byte
        // for byte.
        assertArrayEquals(frame, mTrackBytes.toByteArray());
        engine.close();
    }

    @Test
    public void closeFreesTheCodecPort() {
        // 端口有限：每次关闭都归还端口，反复打开仍能开始播放
        for (int i = 0; i < 40; i++) {
            // playingEngine asserts that startPlay succeeds, so if close did not return the codec
            // port, one of the 40 rounds would fail.
            playingEngine().close();
        }
    }
}
