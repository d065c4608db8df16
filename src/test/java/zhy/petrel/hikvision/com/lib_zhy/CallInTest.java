/*
 * Robolectric tests for the incoming-call screen. Each test rings the simulated HCNetSDK device
 * through ringing or ringingScreen, then opens CallInActivity with the serial, channel and call id
 * in its intent. It drives the screen with a synthetic slide gesture, a click or a broadcast, then
 * checks the toast, the next started intent, whether the activity is finishing, or the keyguard
 * state. setUp seeds Config's cached door-station list from the device's own list, and the screen
 * titles the call from that cache. Tests that change the call's state (visitor hang-up, answered
 * elsewhere, device offline) do so after ringing and before sliding.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EzvizCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.OutDoorDevice;
import support.Screens;
import support.TestSupport;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.AudioPlayUtil;
import zhy.petrel.hikvision.com.lib_zhy.widgets.slidebar.GBSlideBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CallInTest {

    /**
     * Indoor unit serial that every simulated SDK call in these tests is keyed by; the other test
     * classes in this package reuse it through CallInTest.SERIAL.
     */
    static final String SERIAL = "D00000001";

    @Before
    public void setUp() {
        TestSupport.talkSdkReady();
        // Clears recorded toasts so Screens.lastToast only sees toasts raised by the current test.
        ShadowToast.reset();
        // 看过室内机详情后缓存的门口机列表
        Config.getIns().setOutDoorList(JSON.toJSONString(TALKSDK.getInstance().getOutDoorDeviceList(SERIAL)));
    }

    /** 设备列出的最后一台门口机 */
    static OutDoorDevice lastStation() {
        List<OutDoorDevice> stations = TALKSDK.getInstance().getOutDoorDeviceList(SERIAL);
        // Picks the final entry of the device's list; an empty list would throw here rather than
        // return null.
        return stations.get(stations.size() - 1);
    }

    /**
     * Rings the simulated device first so the call id put in the intent is one the SDK issued,
     * then passes the same channel, serial and id the screen reads from its extras.
     */
    private static CallInActivity ringing(int station) {
        int callId = HCNetSDK.ring(SERIAL, station);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallInActivity.class);
        intent.putExtra("channelNo", station);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("callId", callId);
        return Screens.open(CallInActivity.class, intent);
    }

    /** 按住滑块中间的图标，拖到一端松手 */
    private static void slide(CallInActivity activity, boolean toAnswer) {
        GBSlideBar bar = activity.findViewById(R.id.call_in_gbslidebar);
        // The gesture starts at the bar's centre and ends one pixel from an edge; for a 300px-wide
        // bar answering goes down at 150, moves to 224.5 and lifts at 299, while declining moves
        // to 75.5 and lifts at 1.
        float y = bar.getHeight() / 2f;
        float from = bar.getWidth() / 2f;
        float to = toAnswer ? bar.getWidth() - 1 : 1;
        // All three events share downTime t and are spaced 100 ms apart, so the bar receives them
        // as one continuous drag.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Reads AudioPlayUtil's private mSoundPool by reflection because only the shadow of that pool
     * can report which resources were played; renaming the field breaks this helper.
     */
    private static boolean ringPlayed() throws Exception {
        Field field = AudioPlayUtil.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(AudioPlayUtil.getInstance(RuntimeEnvironment.getApplication()));
        return shadowOf(pool).wasResourcePlayed(R.raw.ring);
    }

    @Test
    public void ringsShowsTheCallerAndSlidingRightAnswers() throws Exception {
        // 单元的最后一台门口机呼叫：标题取缓存的门口机列表中以呼叫通道为序号的一项，即它自己
        OutDoorDevice last = lastStation();
        CallInActivity activity = ringing(last.getDeviceNo());
        String cachedName = last.getDeviceName().trim();
        assertEquals(cachedName, Screens.text(activity, R.id.activity_head_title).trim());
        // Waits for sound to be on before checking that the play overlay is hidden, since both
        // follow from the live view starting.
        waitFor(() -> EzvizCloud.isSoundOn(SERIAL));
        assertEquals(View.GONE, activity.findViewById(R.id.window_play_iv).getVisibility());
        // Advances the main looper clock by one second before checking that the ring resource was
        // played; the check depends on this advance.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ringPlayed());

        slide(activity, true);

        // Screens.nextStarted returns the next intent the activity started, or null when none was
        // started, as slidingLeftDeclines relies on.
        Intent next = Screens.nextStarted();
        assertEquals(ReceptCallActivitiy.class.getName(), next.getComponent().getClassName());
        assertEquals(cachedName, next.getStringExtra("deviceName").trim());
        // The answer screen must receive the same channel the call came in on, here the last
        // station's device number.
        assertEquals(last.getDeviceNo(), next.getIntExtra("channelNo", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringACallTheVisitorEndedSaysSo() {
        CallInActivity activity = ringing(1);
        // The visitor ends the call before the slide, so answering must report other_hung_up
        // instead of opening the call screen.
        HCNetSDK.visitorHangsUp(SERIAL);
        slide(activity, true);
        assertEquals(activity.getString(R.string.other_hung_up), Screens.lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringACallTakenElsewhereSaysSo() {
        CallInActivity activity = ringing(1);
        HCNetSDK.answerElsewhere(SERIAL);
        slide(activity, true);
        assertEquals(activity.getString(R.string.callIn_through), Screens.lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringWhenTheDeviceCannotBeReachedFails() {
        CallInActivity activity = ringing(1);
        HCNetSDK.setOnline(SERIAL, false);
        // Re-initialises TALKSDK after marking the device offline, and the answer attempt that
        // follows must end in the anser_failure toast.
        TALKSDK.getInstance().initTALKSDK("stub-ezviz-appkey-0001");
        slide(activity, true);
        assertEquals(activity.getString(R.string.anser_failure), Screens.lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slidingLeftDeclines() {
        CallInActivity activity = ringing(1);
        slide(activity, false);
        assertTrue(activity.isFinishing());
        assertEquals(null, Screens.nextStarted());
    }

    /**
     * Builds a fresh keyguard lock and reads its shadow's enabled flag; the tests rely on this
     * reflecting the state CallInActivity set.
     */
    private static boolean keyguardEnabled() {
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        return shadowOf(km.newKeyguardLock("test")).isEnabled();
    }

    /**
     * Unlike ringing, this returns the ActivityController so the test can drive pause, stop and
     * destroy itself.
     */
    private static ActivityController<CallInActivity> ringingScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallInActivity.class);
        intent.putExtra("channelNo", 1);
        intent.putExtra("deviceSerial", SERIAL);
        intent.putExtra("callId", HCNetSDK.ring(SERIAL, 1));
        return Robolectric.buildActivity(CallInActivity.class, intent).setup();
    }

    /** 来电解除的锁屏：拒接时随来电界面恢复，接听后留到通话界面关闭才恢复 */
    @Test
    public void theLockScreenComesBackWhenTheCallEnds() {
        ActivityController<CallInActivity> declined = ringingScreen();
        // The ringing screen disables the keyguard as soon as it is set up.
        assertFalse(keyguardEnabled());
        slide(declined.get(), false);
        // The declined screen is torn down through its whole lifecycle; only after destroy is the
        // keyguard expected back.
        declined.pause().stop().destroy();
        assertTrue(keyguardEnabled());
        // Ends the first call on the simulated device before the second ring starts.
        HCNetSDK.visitorHangsUp(SERIAL);

        ActivityController<CallInActivity> answering = ringingScreen();
        slide(answering.get(), true);
        // Builds the call screen from the intent the answer started; while it lives, the keyguard
        // must stay disabled even after the ringing screen is destroyed.
        ActivityController<ReceptCallActivitiy> call = Robolectric.buildActivity(ReceptCallActivitiy.class, Screens.nextStarted()).setup();
        answering.pause().stop().destroy();
        assertFalse(keyguardEnabled());
        call.pause().stop().destroy();
        assertTrue(keyguardEnabled());
    }

    @Test
    public void theDoorButtonOpensTheCallersGateway() {
        int last = lastStation().getDeviceNo();
        CallInActivity activity = ringing(last);
        Screens.click(activity, R.id.opendoor_call_in);
        waitFor(() -> activity.getString(R.string.open_door_successful).equals(Screens.lastToast()));
        // Exactly one gateway is opened, and its number equals the ringing station's device
        // number.
        assertEquals(Collections.singletonList(last), HCNetSDK.getOpenedGateways(SERIAL));
    }

    @Test
    public void theHangUpBroadcastEndsTheCall() {
        CallInActivity activity = ringing(1);
        // Waits for the live view to play, so the broadcast arrives while the call is fully up.
        waitFor(() -> EzvizCloud.isLiveViewPlaying(SERIAL));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("huang_up_status"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void aFailedListQueryLeftInTheCacheShowsTheGenericName() {
        // Caches the serialisation of a null list, which the screen must tolerate by falling back
        // to the generic outdoor_name title and staying open.
        Config.getIns().setOutDoorList(JSON.toJSONString(null));
        CallInActivity activity = ringing(1);
        assertEquals(activity.getString(R.string.outdoor_name), Screens.text(activity, R.id.activity_head_title));
        assertFalse(activity.isFinishing());
    }
}
