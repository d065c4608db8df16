/*
 * Robolectric tests for the in-call screen that follows answering. answered rings station 1, keeps
 * the call id in mCallId, builds ReceptCallActivitiy through a controller and waits until the
 * talk-success toast shows, the SDK reports the call in progress and sound is on. The tests then
 * check the intercom state, door opening, the simulated SDK's command log and hang-up. They also
 * cover the one-minute automatic hang-up, that a stale call timer does not stop a later live view,
 * failure toasts when talk cannot start, the recording thread ending, and captures. setUp mounts
 * the SD card and resets Config's picture count and path as OutDoorLiveTest does.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EzvizCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import support.Screens;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ReceptCallTest {

    static final String SERIAL = CallInTest.SERIAL;

    /**
     * The call id of the current test's ring, kept so assertions can compute the command codes
     * expected in the SDK's log.
     */
    private int mCallId;

    @Before
    public void setUp() {
        support.TestSupport.talkSdkReady();
        OutDoorLiveTest.mountSdCard();
        ShadowToast.reset();
        Config.getIns().setUnReadPicNums(0);
        Config.getIns().setCapturePicPath("");
    }

    /** 门口机 1 呼叫，来电界面上滑动接听后打开的界面；等到对讲接通 */
    private ActivityController<ReceptCallActivitiy> answered() {
        mCallId = HCNetSDK.ring(SERIAL, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceptCallActivitiy.class);
        intent.putExtra("channelNo", 1);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("deviceName", "1号");
        intent.putExtra("callId", mCallId);
        ActivityController<ReceptCallActivitiy> controller = Robolectric.buildActivity(ReceptCallActivitiy.class, intent).setup();
        ReceptCallActivitiy activity = controller.get();
        waitFor(() -> activity.getString(R.string.talk_voice_succssful).equals(Screens.lastToast()));
        // Both conditions must hold together: the SDK call state is in-call and sound is on.
        waitFor(() -> HCNetSDK.getCallStatus(SERIAL) == HCNetSDK.CALL_STATUS_IN_CALL && EzvizCloud.isSoundOn(SERIAL));
        return controller;
    }

    @Test
    public void talksOpensTheDoorAndHangsUp() {
        ActivityController<ReceptCallActivitiy> controller = answered();
        ReceptCallActivitiy activity = controller.get();
        // The title is the deviceName extra followed by the door-station label string.
        assertEquals("1号" + activity.getString(R.string.ble_door_name_menkouji), Screens.text(activity, R.id.activity_head_title));
        assertTrue(EzvizCloud.isVoiceTalking(SERIAL));
        assertTrue(BaseAplication.getInstance().mIsCalling);
        // After answering, the log holds one command, callId*10+2; for callId 3 that is [32].
        assertEquals(Collections.singletonList(mCallId * 10 + 2), HCNetSDK.getCallCommands(SERIAL));

        Screens.click(activity, R.id.btn_opendoor);
        waitFor(() -> activity.getString(R.string.open_door_successful).equals(Screens.lastToast()));
        // 通话界面以通道号 + 1 作门禁序号，开的是呼叫的门口机
        assertEquals(Collections.singletonList(1), HCNetSDK.getOpenedGateways(SERIAL));
        assertEquals(2, HCNetSDK.getLastUnlockControlType(SERIAL));

        Screens.click(activity, R.id.btn_cancel);
        waitFor(activity::isFinishing);
        assertEquals(HCNetSDK.CALL_STATUS_IDLE, HCNetSDK.getCallStatus(SERIAL));
        // Hanging up appends callId*10+5, so callId 3 gives [32, 35] and the call returns to idle.
        assertEquals(Arrays.asList(mCallId * 10 + 2, mCallId * 10 + 5), HCNetSDK.getCallCommands(SERIAL));
        controller.pause().stop().destroy();
        // mIsCalling and voice talk are checked only after the controller destroys the screen.
        assertFalse(BaseAplication.getInstance().mIsCalling);
        assertFalse(EzvizCloud.isVoiceTalking(SERIAL));
    }

    @Test
    public void theCallEndsAfterSixtySeconds() {
        // 应用启动时取萤石 token 的请求连不上，loopj 每次重试前 SystemClock.sleep(1500)，即把 Robolectric
        // 的时钟拨快 1.5 秒；等这次请求结束（MyApplication 记下结果）再计时
        waitFor(() -> !ShadowLog.getLogsForTag("MyApplication").isEmpty());
        ActivityController<ReceptCallActivitiy> controller = answered();
        ReceptCallActivitiy activity = controller.get();

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Thirty seconds on the looper clock shows as "00:30" on the timer.
        assertEquals("00:30", Screens.text(activity, R.id.play_time_txt));
        assertFalse(activity.isFinishing());
        // Another 31 seconds brings the call to 61, past the one-minute limit, so the screen must
        // hang up and finish.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        waitFor(activity::isFinishing);
        assertEquals(HCNetSDK.CALL_STATUS_IDLE, HCNetSDK.getCallStatus(SERIAL));
    }

    /** 挂断后通话计时原先仍在走，一分钟到时挂断并停掉 TALKSDK 当前的（别的界面的）预览 */
    @Test
    public void aCallHungUpEarlyDoesNotStopALaterLiveViewWhenItsMinuteIsUp() throws Exception {
        ActivityController<ReceptCallActivitiy> call = answered();
        // Hangs up ten seconds in, so the old call's minute would fall due ten seconds into the
        // next live view.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Screens.click(call.get(), R.id.btn_cancel);
        waitFor(call.get()::isFinishing);
        call.pause().stop().destroy();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutDoorLiveActivity.class);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("deviceNo", 1);
        Screens.open(OutDoorLiveActivity.class, intent);
        waitFor(() -> EzvizCloud.isSoundOn(SERIAL));

        // Sixty seconds takes the clock past that stale minute; the loop then idles and sleeps 10
        // ms fifty times, giving any background work about half a second of real time, and checks
        // the live view is still playing on every pass.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            assertTrue(EzvizCloud.isLiveViewPlaying(SERIAL));
        }
    }

    @Test
    public void whenTheTalkCannotStartTheFailuresAreToldAndTheCallIsNotTaken() {
        // The device goes offline before the ring, so picture, talk and answer all fail.
        EzvizCloud.setDeviceOnline(SERIAL, false);
        mCallId = HCNetSDK.ring(SERIAL, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceptCallActivitiy.class);
        intent.putExtra("channelNo", 1);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("callId", mCallId);
        ReceptCallActivitiy activity = Screens.open(ReceptCallActivitiy.class, intent);

        // 画面失败、对讲失败 (114)、接听失败各一条提示（次序不定，共用一个 Toast）
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        String last = Screens.lastToast();
        assertTrue(last.startsWith(activity.getString(R.string.start_play_error))
                || last.equals(activity.getString(R.string.talk_voice_failure))
                || last.equals(activity.getString(R.string.get_call_record_failure)));
        // Failure leaves the call ringing and sends no commands to the device.
        assertEquals(HCNetSDK.CALL_STATUS_RINGING, HCNetSDK.getCallStatus(SERIAL));
        assertTrue(HCNetSDK.getCallCommands(SERIAL).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.window_play_iv).getVisibility());
        // 对讲没接通，通话计时不开始，界面不会自行挂断
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        // The timer text stays empty because counting never started.
        assertEquals("", Screens.text(activity, R.id.play_time_txt));
    }

    /** 录过像的通话挂断后，录像进度线程随界面结束 */
    @Test
    public void theRecordingCounterEndsWithTheCallScreen() throws Exception {
        ActivityController<ReceptCallActivitiy> controller = answered();
        Screens.click(controller.get(), R.id.btn_record_start);
        // Reads the private mThread field by reflection after recording starts; renaming that
        // field breaks the test.
        Field field = ReceptCallActivitiy.class.getDeclaredField("mThread");
        field.setAccessible(true);
        Thread counter = (Thread) field.get(controller.get());

        Screens.click(controller.get(), R.id.btn_cancel);
        waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();
        counter.join(3000);
        assertFalse(counter.isAlive());
    }

    @Test
    public void snapshotAndRecordingDuringTheCall() {
        ReceptCallActivitiy activity = answered().get();

        Screens.click(activity, R.id.btn_capture);

        assertEquals(activity.getString(R.string.capture_successful), Screens.lastToast());
        assertTrue(new File(Config.getIns().getCapturepicPath()).isFile());
        assertEquals("1", Screens.text(activity, R.id.history_num_txt));

        Screens.click(activity, R.id.btn_record_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_stop).getVisibility());
        Screens.click(activity, R.id.btn_record_stop);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record_start).getVisibility());
        assertEquals(1, OutDoorLiveTest.recordings().length);
        // One capture and one recording give a count of 2, both on the badge and in Config's
        // unread total.
        assertEquals("2", Screens.text(activity, R.id.history_num_txt));
        assertEquals(2, Config.getIns().getUnReadPicNums());
    }
}
