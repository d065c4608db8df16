/*
 * End-to-end Robolectric tests of the app's main screen against a local PlatformServer. Each test
 * points the app at the server and resets the shared Config singleton. The tests open screens
 * through Screens, poll with waitFor until the app's background work has produced the expected
 * views, intents, broadcasts or SDK state, and wait for outstanding app work in tearDown. Push
 * tests feed a JSON message through the push agent, the UmengNotificationService and
 * MyNotificationService in turn, then inspect notifications, broadcasts and started activities.
 */
package com.hikvision.ivms_zhy;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.hikvision.ivms_zhy.service.MyNotificationService;
import com.hikvision.ivms_zhy.service.NotificationClickReceiver;
import com.hikvision.ivms_zhy.service.UmengNotificationService;
import com.hikvision.netsdk.HCNetSDK;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import platform.PlatformServer;
import platform.PlatformState;
import support.Screens;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;
import zhy.petrel.hikvision.com.lib_mine.face.FaceFragment;
import zhy.petrel.hikvision.com.lib_park.ParkNewActivity;
import zhy.petrel.hikvision.com.lib_zhy.BLEOpenDoorActivity;
import zhy.petrel.hikvision.com.lib_zhy.CallInActivity;
import zhy.petrel.hikvision.com.lib_zhy.IndoorDetailActivity;
import zhy.petrel.hikvision.com.lib_zhy.ZHYNewFragment;
import zhy.petrel.hikvision.com.lib_zhy.bean.InnerDoorDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.click;
import static support.Screens.text;
import static support.TestSupport.countAppWork;
import static support.TestSupport.pointAppAt;
import static support.TestSupport.waitFor;
import static support.TestSupport.waitForAppWork;

/**
 * Tests share one server and the Config singleton, so setUp has to reset every setting a test may
 * change.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Serial of the indoor unit the server reports, also used by HCNetSDK calls and in push
     * payloads.
     */
    private static final String SERIAL = "D00000001";
    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Resets the app's state before each test: the server address, route watching, talk SDK
     * readiness, work counting, and Config values.
     */
    @Before
    public void setUp() {
        pointAppAt(sServer);
        Screens.watchRoutes();
        support.TestSupport.talkSdkReady();
        // Starts counting the app's background work so tearDown and waitForAppWork can wait for
        // all of it.
        countAppWork();
        Config config = Config.getIns();
        config.setPlatformName("示例社区平台");
        config.setUserID("1001");
        config.setqrCodeType(1);
        config.setShowAppoint(true);
        config.setShowPark(true);
        config.setShowVideoInterCom(true);
        // An empty token and serial let pushTokenIsStoredAndSentToThePlatform and
        // homeTabEntriesOpenTheirScreens see values set during this test, not ones left by an
        // earlier test.
        config.setDevicetoken("");
        config.setDeviceserial("");
        // hangUpCancelAlarmAndVoicePushes sets this flag, so every test starts with no call in
        // progress.
        BaseAplication.getInstance().mIsCalling = false;
    }

    /** 测试结束前等应用自己的加载与计数结束, 不让回答落到下一个测试里 */
    @After
    public void tearDown() {
        // Any platform reply arriving after a test ended could change Config or the screens of the
        // next test.
        waitForAppWork();
    }

    /**
     * Auto-login starts from stored credentials. The splash screen must start MainActivity, which
     * shows three tabs in step with the pager and an unread badge that follows the last count
     * broadcast.
     */
    @Test
    public void startLogsInAndShowsTheThreeTabs() {
        // Saved credentials with auto-login let the splash screen log in without user input.
        Config.getIns().setUserPhone("13800000001");
        Config.getIns().setPassword(PlatformState.md5("Abc12345"));
        Config.getIns().setPasswordLevel(PasswordLevelUtil.LEVEL_HIGH);
        Config.getIns().setAutoLogin(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("zhy.petrel.hikvision.com.lib_login.splash.SplashActivity", launcher.getComponent().getClassName());
        Screens.open(zhy.petrel.hikvision.com.lib_login.splash.SplashActivity.class, launcher);
        Intent[] main = new Intent[1];
        // Polls until the splash screen has started the next activity, which must be MainActivity.
        waitFor(() -> (main[0] = Screens.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        MainActivity activity = Screens.open(MainActivity.class, main[0]);

        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        FragmentTabHost tabHost = activity.findViewById(R.id.main_tabhost);
        List<String> tabs = new ArrayList<>();
        // Collects the tab labels from every tab view that has a tab_text child, in tab order.
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            View label = tabHost.getChildAt(i).findViewById(R.id.tab_text);
            if (label != null) {
                tabs.add(((android.widget.TextView) label).getText().toString());
            }
        }
        assertEquals("[首页, 消息, 我的]", tabs.toString());
        assertEquals(3, pager.getAdapter().getCount());
        // With community services enabled, the home page is ZHYNewFragment.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof ZHYNewFragment);
        // 标签与页面互相跟随
        tabHost.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabHost.getCurrentTab());

        // 未读消息角标: 首页取到室内机后消息页统计未读数, 角标显示最后一次统计
        View badge = activity.findViewById(R.id.main_message_txt);
        // The badge count comes from the app's own broadcast, sent after loading finishes, so the
        // test waits for that work first.
        waitForAppWork();
        Intent[] counted = new Intent[1];
        // The loop keeps overwriting counted, so the last action_refresh_menu broadcast is used,
        // which matches the badge showing the latest count.
        waitFor(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("action_refresh_menu".equals(intent.getAction())) {
                    counted[0] = intent;
                }
            }
            return counted[0] != null;
        });
        int unread = counted[0].getIntExtra("AllUnReadCount", 0);
        // The badge must then show that count as text.
        waitFor(() -> String.valueOf(unread).equals(text(activity, R.id.main_message_txt)));
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("action_refresh_menu").putExtra("AllUnReadCount", 5));
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "5".equals(text(activity, R.id.main_message_txt)));
        // Counts above 99 show as "99+"; 5 shows as is; 0 hides the badge with GONE.
        app.sendBroadcast(new Intent("action_refresh_menu").putExtra("AllUnReadCount", 120));
        waitFor(() -> "99+".equals(text(activity, R.id.main_message_txt)));
        app.sendBroadcast(new Intent("action_refresh_menu").putExtra("AllUnReadCount", 0));
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /**
     * With appointment, parking and video intercom all turned off, the first page is FaceFragment
     * instead of the home page.
     */
    @Test
    public void withoutCommunityServicesTheFirstPageIsTheFacePage() {
        Config.getIns().setShowAppoint(false);
        Config.getIns().setShowPark(false);
        Config.getIns().setShowVideoInterCom(false);
        MainActivity activity = Screens.open(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FaceFragment);
    }

    /**
     * Opening MainActivity stores the push registration id in Config and registers it with the
     * platform for user 1001.
     */
    @Test
    public void pushTokenIsStoredAndSentToThePlatform() {
        Screens.open(MainActivity.class);
        // Waits for both the local copy and the server's record, since registration with the
        // platform finishes after the token is stored.
        waitFor(() -> !Config.getIns().getDevicetoken().isEmpty()
                && sServer.getState().getDeviceTokens("1001").contains(Config.getIns().getDevicetoken()));
        assertEquals(PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId(),
                Config.getIns().getDevicetoken());
    }

    /**
     * Once the indoor unit has loaded, each home entry must open its screen or reach the SDK.
     */
    @Test
    public void homeTabEntriesOpenTheirScreens() {
        MainActivity activity = Screens.open(MainActivity.class);
        // Waits until the platform's indoor unit is shown; loading it also sets the serial, the
        // notice device id and the added flag checked below.
        waitFor(() -> "客厅室内机".equals(text(activity, R.id.zhy_home_indoor_name)));
        assertEquals(SERIAL, Config.getIns().getDeviceSerial());
        assertEquals(SERIAL, Config.getIns().getNoticeDeviceId());
        assertTrue(Config.getIns().getIndoorAddSucess());
        waitFor(() -> text(activity, R.id.zhy_home_scene_text).contains(activity.getString(R.string.zhy_home_scene_home)));

        // The door phone list has one row; clicking it opens IndoorDetailActivity with that unit
        // passed as a Serializable extra.
        ListView doorPhones = activity.findViewById(R.id.zhy_home_door_phone_list);
        waitFor(() -> doorPhones.getAdapter().getCount() == 1);
        doorPhones.performItemClick(doorPhones.getAdapter().getView(0, null, doorPhones), 0, 0);
        Intent detail = Screens.nextStarted();
        assertEquals(IndoorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(SERIAL, ((InnerDoorDevice) detail.getSerializableExtra("indoorDevice")).getDeviceSerial());

        click(activity, R.id.zhy_home_ble_open);
        assertEquals(BLEOpenDoorActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // Calling the lift must reach the SDK once for this serial.
        click(activity, R.id.zhy_home_call_lift);
        waitFor(() -> HCNetSDK.getElevatorCalls(SERIAL) == 1);

        // The away scene sets the scene mode to goOut and arms the unit; disarming clears armed,
        // and the label follows each change.
        click(activity, R.id.zhy_home_scene_out);
        waitFor(() -> "goOut".equals(HCNetSDK.getSceneMode(SERIAL)) && HCNetSDK.isArmed(SERIAL)
                && activity.getString(R.string.zhy_home_armed).equals(text(activity, R.id.zhy_home_deploy_text)));
        click(activity, R.id.zhy_home_disarm);
        waitFor(() -> !HCNetSDK.isArmed(SERIAL)
                && activity.getString(R.string.zhy_home_disarmed).equals(text(activity, R.id.zhy_home_deploy_text)));

        click(activity, R.id.zhy_home_appoint_text);
        assertEquals(zhy.petrel.hikvision.com.lib_appoint.AppointmentMainActivity.class.getName(),
                Screens.nextStarted().getComponent().getClassName());

        // 寻车、缴费、订单各开平台上的那一页停车网页
        String pages = "https://127.0.0.1:" + sServer.getPort() + "/msp/mobile/park/";
        // Clicks again until the started intent carries the park page under the server's address,
        // since the address may not be loaded at the first click. The pay and order pages below
        // then match on the first try.
        waitFor(() -> {
            click(activity, R.id.zhy_home_find_car);
            Intent park = Screens.nextStarted();
            return park != null && ParkNewActivity.class.getName().equals(park.getComponent().getClassName())
                    && (pages + "app_find_car.html").equals(park.getStringExtra("gotoUrl"));
        });
        click(activity, R.id.zhy_home_park_pay);
        assertEquals(pages + "app_pay.html", Screens.nextStarted().getStringExtra("gotoUrl"));
        click(activity, R.id.zhy_home_park_order);
        assertEquals(pages + "app_order_carport.html", Screens.nextStarted().getStringExtra("gotoUrl"));
    }

    /** 推送平台送来一条消息, 经 UmengNotificationService 交给 MyNotificationService */
    private static void push(String text) {
        // Builds a push message with a fixed id, title and ticker. The body text is escaped with
        // JSONObject.quote so quotes inside the event string stay valid JSON.
        String json = "{\"msg_id\":\"m1\",\"body\":{\"title\":\"智慧社区\",\"ticker\":\"新消息\",\"text\":"
                + org.json.JSONObject.quote(text) + "}}";
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // deliver returns the intent it sent to the push service; the next started service must be
        // UmengNotificationService.
        Intent toPushService = PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(json);
        assertEquals(UmengNotificationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Runs the IntentService's work directly; it must start MyNotificationService, whose
        // onStartCommand then handles the message.
        Robolectric.buildIntentService(UmengNotificationService.class, toPushService).create().handleIntent();
        // Each getNextStartedService call consumes one start, so the order of these checks follows
        // the order of the starts.
        Intent toNotify = app.getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), toNotify.getComponent().getClassName());
        Robolectric.buildService(MyNotificationService.class, toNotify).create().startCommand(0, 1);
    }

    /**
     * Event string for a call push: the event code in the fifth field, the call id after &, a
     * trailing field of 1, and the time t in ms. pushCodesAsTheServiceReadsThem shows that
     * changing the trailing 1 to 2 changes how a 10063 event is read.
     */
    private static String callEvent(String event, int callId, long t) {
        return "{\"ext\":\"1,20261217080000," + SERIAL + ",0," + event + ",0,0,x&" + callId + ",1\",\"t\":" + t + "}";
    }

    /**
     * Every notification posted so far, read from the shadow NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Actions of every broadcast sent so far; they build up until a test clears them.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * A fresh call push starts CallInActivity with the channel, serial and call id, and posts one
     * notification. Tapping that notification while the call screen is on top reopens it on the
     * same channel.
     */
    @Test
    public void pushedCallOpensTheCallScreenAndItsNotificationReopensIt() throws Exception {
        Screens.open(MainActivity.class);
        // 单元的最后一台门口机（门口机号从 0 起）
        int callId = HCNetSDK.ring(SERIAL, 2);
        // The push carries the call id returned by ring on channel 2, so the call screen must
        // receive that id.
        push(callEvent("10062", callId, System.currentTimeMillis()));
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = Screens.nextStarted()) != null && notifications().size() == 1);
        assertEquals(CallInActivity.class.getName(), call[0].getComponent().getClassName());
        assertEquals(2, call[0].getIntExtra("channelNo", -1));
        assertEquals(SERIAL, call[0].getStringExtra("deviceSerial"));
        assertEquals(callId, call[0].getIntExtra("callId", -1));

        // 通话界面在前台时点通知: 接收器用同一通道重开通话界面
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Fakes the running tasks so the call screen appears to be on top when the receiver
        // checks.
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CallInActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The notification's PendingIntent targets NotificationClickReceiver, which the test
        // invokes directly with the saved intent.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
        new NotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), tap);
        Intent reopened = Screens.nextStarted();
        assertEquals(CallInActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(2, reopened.getIntExtra("channelNo", -1));
    }

    /**
     * A call event stamped 121000 ms earlier (two minutes and one second) only posts its
     * notification and starts no activity.
     */
    @Test
    public void aCallOlderThanTwoMinutesOnlyPostsItsNotification() {
        int callId = HCNetSDK.ring(SERIAL, 1);
        push(callEvent("10062", callId, System.currentTimeMillis() - 121000));
        waitFor(() -> notifications().size() == 1);
        assertNull(Screens.nextStarted());
    }

    /**
     * A hang-up broadcasts huang_up_status unless a call is in progress. Alarm pushes and pushes
     * whose ext starts with 2 broadcast action_refresh_all. The alarm notification opens
     * MainActivity with messageType 100, which onNewIntent turns into the message page.
     */
    @Test
    public void hangUpCancelAlarmAndVoicePushes() {
        // 访客挂断 (10063, 主叫取消): 通知通话界面结束
        push(callEvent("10063", 5, System.currentTimeMillis()));
        // The hang-up event ends the call screen by broadcast and also posts one notification.
        assertTrue(broadcasts().contains("huang_up_status"));
        assertEquals(1, notifications().size());

        // 通话中收到取消: 忽略
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // With mIsCalling set, the cancel event 10064 sends no hang-up broadcast.
        BaseAplication.getInstance().mIsCalling = true;
        push(callEvent("10064", 5, System.currentTimeMillis()));
        assertFalse(broadcasts().contains("huang_up_status"));

        // 告警与留言: 刷新消息, 点通知打开消息页
        push(callEvent("10070", 5, System.currentTimeMillis()));
        assertTrue(broadcasts().contains("action_refresh_all"));
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // messageType 100 in the notification's intent tells MainActivity to show messages.
        assertEquals(100, open.getIntExtra("messageType", 0));
        // Cleared so the next check only sees the broadcast of the push that follows.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        push("{\"ext\":\"2,20261217080000," + SERIAL + "\",\"t\":" + System.currentTimeMillis() + "}");
        assertTrue(broadcasts().contains("action_refresh_all"));

        MainActivity main = Screens.open(MainActivity.class);
        // Delivering the alarm notification's intent switches the pager to page 1, the message
        // tab.
        main.onNewIntent(open);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    /**
     * Classification codes isVoiceTalkMessage returns, which the notification service acts on:
     * 10062 gives 0, 10063 gives 1 or 2 depending on the trailing field, 10064 gives 2, 10070
     * gives 3, and ext starting with 2 gives 4.
     */
    @Test
    public void pushCodesAsTheServiceReadsThem() {
        TALKSDK sdk = TALKSDK.getInstance();
        long t = System.currentTimeMillis();
        assertEquals(0, sdk.isVoiceTalkMessage(callEvent("10062", 1, t)));
        assertEquals(1, sdk.isVoiceTalkMessage(callEvent("10063", 1, t)));
        assertEquals(2, sdk.isVoiceTalkMessage(callEvent("10063", 1, t).replace(",1\",", ",2\",")));
        assertEquals(2, sdk.isVoiceTalkMessage(callEvent("10064", 1, t)));
        assertEquals(3, sdk.isVoiceTalkMessage(callEvent("10070", 1, t)));
        assertEquals(4, sdk.isVoiceTalkMessage("{\"ext\":\"2,0," + SERIAL + "\",\"t\":" + t + "}"));
        // An unknown ext value with a ring alert is still classed as 1, and an ext of 7 with no
        // alert gives -1.
        assertEquals(1, sdk.isVoiceTalkMessage("{\"ext\":\"99\",\"alert\":\"com.hikvision.4530.ring:1\"}"));
        assertEquals(-1, sdk.isVoiceTalkMessage("{\"ext\":\"7\"}"));
    }
}
