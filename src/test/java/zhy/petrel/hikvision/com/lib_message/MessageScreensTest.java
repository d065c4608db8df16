/*
 * Exercises the message tab, the alarm, voice-message and notice lists, the notice detail screen
 * and the picture viewer under Robolectric. Alarms and voice messages come from the EzvizCloud
 * class through the EZOpenSDK, and notices come from a PlatformServer shared by the whole class.
 * setUp resets and initialises the SDK with the test key and token, saves the device serial and
 * notice device id that the screens read from Config, aims the common URL at the server, and
 * registers a receiver for the screens' two broadcasts. That receiver's records are what the tests
 * wait on to know when a refresh or a mark-as-read has finished. Failures are produced by swapping
 * the token, pointing the URL at a closed port, or removing the active network.
 */
package zhy.petrel.hikvision.com.lib_message;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizCloud;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZLeaveMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_message.detail.MessageDetailActivity;
import zhy.petrel.hikvision.com.lib_message.image.FileImagesActivity;
import zhy.petrel.hikvision.com.lib_message.notice.NoticeDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

/**
 * 消息页、告警 / 留言 / 公告列表、公告详情与图片，对着萤石云与平台服务替身
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /**
     * Saved as the device serial in setUp; alarms raised on this serial appear in the lists.
     */
    private static final String SERIAL = "D00000001";
    /**
     * Saved as the notice device id in setUp; it selects which notices the server returns.
     */
    private static final String NOTICE_DEVICE = "N00000001";
    /**
     * Set as the SDK token; addAccount registers a second device under this same token and key,
     * and swapping in any other token makes cloud calls fail.
     */
    private static final String TOKEN = "stub-ezviz-token-0001";
    private static final String APP_KEY = "stub-ezviz-appkey-0001";

    private static PlatformServer sServer;

    /**
     * One entry for each action_refresh_menu broadcast, in order of arrival, so its size counts
     * finished refreshes and entry n holds the unread total of refresh n + 1. JUnit builds a new
     * instance for each test, so both fields start empty.
     */
    private final List<Integer> mMenuCounts = new ArrayList<>();
    /**
     * Counts every other broadcast the receiver gets, which is action_refresh_unread; the tests
     * expect one for each item newly marked read.
     */
    private int mUnreadBroadcasts;

    @BeforeClass
    public static void startServer() {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The resets come before initLib and setAccessToken, so each test starts from a freshly
        // initialised SDK with the test token.
        EzvizCloud.reset();
        EZOpenSDK.resetForTest();
        EZOpenSDK.initLib(app, APP_KEY, null);
        EZOpenSDK.getInstance().setAccessToken(TOKEN);
        // 首页保存的设备序列号与公告设备编号
        Config.getIns().setDeviceserial(SERIAL);
        Config.getIns().setNoticeDeviceId(NOTICE_DEVICE);
        pointAtServer(sServer.getPort());
        // Every data source reports a duration of 1000 ms and no preparation delay, so the shadow
        // player can prepare any clip the voice list writes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registered on the application, so broadcasts sent by any screen opened in the test reach
        // it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_refresh_menu".equals(intent.getAction())) {
                    // -1 is recorded if the extra is missing; no assertion expects that value.
                    mMenuCounts.add(intent.getIntExtra("AllUnReadCount", -1));
                } else {
                    mUnreadBroadcasts++;
                }
            }
        }, filter("action_refresh_menu", "action_refresh_unread"));
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    private static void pointAtServer(int port) {
        // Rebuilds the common URL for the loopback host and the given port. Tests pass a closed
        // port to make platform requests fail, then the server's port to recover.
        ConstantsUrl.URL.setCommon_url("127.0.0.1", String.valueOf(port));
    }

    // ---------------------------------------------------------------- 页面辅助

    private static FragmentActivity hostMessageTab() {
        // Hosts MessageFragment in a bare FragmentActivity; commitNow attaches it at once, so its
        // views exist when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MessageFragment()).commitNow();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Type 0 opens alarms, 1 voice messages and 2 notices, going by the titles and data the tests
     * check.
     */
    private static MessageDetailActivity openDetail(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
        intent.putExtra("message_type", type);
        return open(MessageDetailActivity.class, intent);
    }

    private static RecyclerView recyclerIn(View easyRecyclerView) {
        // The list ids name a wrapper view; the RecyclerView inside it is found by searching its
        // children.
        return find((ViewGroup) easyRecyclerView, RecyclerView.class);
    }

    /**
     * Depth-first in child order. It returns the first match, or null if there is none, and never
     * tests root itself.
     */
    private static <V extends View> V find(ViewGroup root, Class<V> cls) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (cls.isInstance(child)) {
                return cls.cast(child);
            }
            if (child instanceof ViewGroup) {
                V found = find((ViewGroup) child, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerArrayAdapter<?> adapterOf(RecyclerView recycler) {
        return (RecyclerArrayAdapter<?>) recycler.getAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView recycler, int position) {
        // Idles the main looper first so a pending layout pass has bound the row before it is
        // read.
        idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 滚到底，露出“加载更多”页脚 */
    private static void scrollToEnd(RecyclerView recycler) {
        // Scrolls to the last adapter position, where the footer sits, so the list binds it and
        // asks for the next page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of fake time, which gives posted layout
        // passes and callbacks time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 手指从 from 往下拉 distance 像素后松开 */
    private static void pullDown(View view, int distance) {
        // Ten moves, each a tenth of the distance and 10 ms apart: for distance 600 the finger
        // goes from y 20 to 80, 140 and on to 620, and lifts there at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = 50;
        float y = 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + distance * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + distance, 0));
        // One second of fake time lets the spinner animation run to its end before the call below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (view instanceof SwipeRefreshLayout) {
            // 圆形进度到位后由 View.onAnimationEnd 通知刷新；Robolectric 跑完动画却不调用它，这里补上
            ViewGroup layout = (ViewGroup) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Matched by simple class name, so every direct child with that name is sent the
                // call.
                if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                    try {
                        Method end = View.class.getDeclaredMethod("onAnimationEnd");
                        end.setAccessible(true);
                        end.invoke(layout.getChildAt(i));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /**
     * Online installs a connected Wi-Fi network as the active one; offline removes the active
     * network, which the screens then report with the no-network toast.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    // ---------------------------------------------------------------- 1. 消息页

    @Test
    public void messageTabShowsLatestOfEachKindAndBroadcastsUnreadTotal() {
        FragmentActivity activity = hostMessageTab();
        View root = activity.findViewById(R.id.swipe_container);
        // 推送（或首页保存设备后）发来 action_refresh_all
        activity.sendBroadcast(new Intent("action_refresh_all"));
        waitFor(() -> !mMenuCounts.isEmpty());
        // The first refresh reports 2 unread in total, which matches the alert and leave counters
        // of 1 each checked below.
        assertEquals(Integer.valueOf(2), mMenuCounts.get(0));

        RecyclerView alerts = recyclerIn(root.findViewById(R.id.alert_recycler_view));
        RecyclerView leaves = recyclerIn(root.findViewById(R.id.leave_recycler_view));
        RecyclerView notices = recyclerIn(root.findViewById(R.id.system_recycler_view));
        // Starting data: two alarms, voice messages with an 8-second one first, and three notices.
        assertEquals(2, adapterOf(alerts).getCount());
        assertEquals("门磁告警", text(row(alerts, 0), R.id.item_name_view));
        // Durations are shown as the seconds followed by two apostrophes.
        assertEquals("8''", text(row(leaves, 0), R.id.dur_view));
        assertEquals(3, adapterOf(notices).getCount());
        assertEquals("停水通知", text(row(notices, 0), R.id.item_sum_notice_name_view));
        assertEquals("1", text(root, R.id.alert_count_view));
        assertEquals("1", text(root, R.id.leave_count_view));
        assertEquals(View.GONE, root.findViewById(R.id.no_message_rl).getVisibility());

        // 门口来了新告警，下拉刷新
        EzvizCloud.raiseAlarm(SERIAL, 10005, "烟感告警");
        // The tab's root is the SwipeRefreshLayout itself, so the pull goes to it directly; it is
        // cast to that type below.
        pullDown(root, 600);
        waitFor(() -> mMenuCounts.size() == 2);
        // The new alarm is unread, so the total rises from 2 to 3, and it is listed first.
        assertEquals(Integer.valueOf(3), mMenuCounts.get(1));
        assertEquals(3, adapterOf(alerts).getCount());
        assertEquals("烟感告警", text(row(alerts, 0), R.id.item_name_view));
        // The spinner must stop once the refresh has finished.
        assertFalse(((SwipeRefreshLayout) root).isRefreshing());

        // 首页未保存设备时显示“暂无消息”，未读数为 0
        Config.getIns().setNoticeDeviceId("");
        activity.sendBroadcast(new Intent("action_refresh_all"));
        waitFor(() -> mMenuCounts.size() == 3);
        // Even with the device serial still set, the total is 0 and the no-message view is shown.
        assertEquals(Integer.valueOf(0), mMenuCounts.get(2));
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_message_rl).getVisibility());
    }

    @Test
    public void messageTabFinishesWhenAListComesBackEmptyAfterHavingRows() {
        FragmentActivity activity = hostMessageTab();
        View root = activity.findViewById(R.id.swipe_container);
        activity.sendBroadcast(new Intent("action_refresh_all"));
        waitFor(() -> mMenuCounts.size() == 1);
        // 换成一台没有任何告警和留言的设备
        EzvizCloud.addAccount(TOKEN, APP_KEY, "D00000002");
        Config.getIns().setDeviceserial("D00000002");
        activity.sendBroadcast(new Intent("action_refresh_all"));
        waitFor(() -> mMenuCounts.size() == 2);
        // The total drops to 0 although both lists had rows before; the refresh must still finish
        // with the spinner stopped.
        assertEquals(Integer.valueOf(0), mMenuCounts.get(1));
        assertFalse(((SwipeRefreshLayout) root).isRefreshing());
        // 旧设备的告警和留言不再显示
        assertEquals(0, adapterOf(recyclerIn(root.findViewById(R.id.alert_recycler_view))).getCount());
        assertEquals(0, adapterOf(recyclerIn(root.findViewById(R.id.leave_recycler_view))).getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.alert_no_view).getVisibility());
    }

    // ---------------------------------------------------------------- 2. 告警列表

    @Test
    public void alarmListPagesBy15AndTappingAnUnreadAlarmMarksItRead() {
        // 18 new alarms plus the 2 already there make 20, the count loadAllPagesOf20 expects: 15
        // on the first page and 5 on the second.
        for (int i = 0; i < 18; i++) {
            EzvizCloud.raiseAlarm(SERIAL, 10010, "人体感应告警");
        }
        MessageDetailActivity activity = openDetail(0);
        assertEquals("告警消息", text(activity.getWindow().getDecorView(), R.id.activity_head_title));
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        loadAllPagesOf20(list);

        // Scrolls back to the top so row 0 is bound before it is read.
        list.scrollToPosition(0);
        // Its alarm id is later used to ask EzvizCloud whether the tap marked it read.
        EZAlarmInfo first = (EZAlarmInfo) adapterOf(list).getItem(0);
        View firstRow = row(list, 0);
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.msg_unread_view).getVisibility());
        firstRow.findViewById(R.id.item_alert_layout).performClick();
        // Exactly one unread broadcast follows the first tap.
        waitFor(() -> mUnreadBroadcasts == 1);
        assertTrue(EzvizCloud.isAlarmRead(first.getAlarmId()));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.msg_unread_view).getVisibility());

        // 已读的告警再点不访问云端
        row(list, 0).findViewById(R.id.item_alert_layout).performClick();
        idle();
        // After idling the count is still 1, so the second tap sent no broadcast.
        assertEquals(1, mUnreadBroadcasts);
    }

    @Test
    public void failedLoadMoreOfAlarmsStopsTheFooter() {
        for (int i = 0; i < 18; i++) {
            EzvizCloud.raiseAlarm(SERIAL, 10010, "人体感应告警");
        }
        MessageDetailActivity activity = openDetail(0);
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        // The first page holds 15 of the 20 alarms.
        waitFor(() -> adapterOf(list).getCount() == 15);
        // 萤石 token 过期后滚到底
        EZOpenSDK.getInstance().setAccessToken("expired-token");
        scrollToEnd(list);
        // The failed page ends the list with the no-more footer and adds no rows, so the count
        // stays 15.
        waitFor(() -> "没有更多了".equals(lastFooterText(list)));
        assertEquals(15, adapterOf(list).getCount());
    }

    /** 第一页 15 条，滚到底再加载 5 条，再滚到底显示“没有更多了” */
    private static void loadAllPagesOf20(RecyclerView list) {
        waitFor(() -> adapterOf(list).getCount() == 15);
        scrollToEnd(list);
        waitFor(() -> adapterOf(list).getCount() == 20);
        scrollToEnd(list);
        waitFor(() -> "没有更多了".equals(lastFooterText(list)));
    }

    private static String lastFooterText(RecyclerView list) {
        // Returns the text of the first child of the last bound row, or null if that row is not
        // bound, is not a ViewGroup, is empty, or does not start with a TextView. It is only used
        // in waitFor, where null means keep waiting.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        if (holder == null || !(holder.itemView instanceof ViewGroup)
                || ((ViewGroup) holder.itemView).getChildCount() == 0) {
            return null;
        }
        View footer = ((ViewGroup) holder.itemView).getChildAt(0);
        return footer instanceof TextView ? ((TextView) footer).getText().toString() : null;
    }

    @Test
    public void alarmListOfADeviceWithoutAlarmsShowsTheEmptyView() {
        EzvizCloud.addAccount(TOKEN, APP_KEY, "D00000002");
        Config.getIns().setDeviceserial("D00000002");
        MessageDetailActivity activity = openDetail(0);
        ViewGroup easy = (ViewGroup) activity.findViewById(R.id.msg_detail_recycler);
        waitFor(() -> emptyViewShown(easy));
    }

    private static boolean emptyViewShown(ViewGroup easyRecyclerView) {
        // The empty state is taken to be any visible TextView among the wrapper's direct children;
        // row text sits deeper, inside the RecyclerView, so it cannot match.
        for (int i = 0; i < easyRecyclerView.getChildCount(); i++) {
            View child = easyRecyclerView.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 3. 语音留言

    @Test
    public void tappingAVoiceMessagePlaysItsDataMarksItReadAndTappingAgainStops() {
        MessageDetailActivity activity = openDetail(1);
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        // Two voice messages, of 8 and 20 seconds.
        waitFor(() -> adapterOf(list).getCount() == 2);
        assertEquals("8''", text(row(list, 0), R.id.dur_view));
        assertEquals("20''", text(row(list, 1), R.id.dur_view));
        EZLeaveMessage first = (EZLeaveMessage) adapterOf(list).getItem(0);
        // The first message has status 0 before the tap; the tap must then mark it read in
        // EzvizCloud and send one unread broadcast.
        assertEquals(0, first.getMsgStatus());

        row(list, 0).findViewById(R.id.item_levave_detail_layout).performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.voice_message_play_view).getVisibility() == View.VISIBLE);
        waitFor(() -> mUnreadBroadcasts == 1);
        assertTrue(EzvizCloud.isLeaveMessageRead(first.getMsgId()));
        // 云端把 8 秒的音频整段交给回调，写进缓存目录播放
        File[] clips = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("temp" + (44 + 8 * 8000)));
        assertEquals(1, clips.length);

        // A second tap on the playing row stops it and hides the play indicator.
        row(list, 0).findViewById(R.id.item_levave_detail_layout).performClick();
        idle();
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.voice_message_play_view).getVisibility());
    }

    @Test
    public void tappingAnotherVoiceMessageDuringADownloadKeepsTheDownloadingRowMarked() {
        MessageDetailActivity activity = openDetail(1);
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        waitFor(() -> adapterOf(list).getCount() == 2);
        View first = row(list, 0);
        View second = row(list, 1);
        // Both taps come before any idling, so the second one lands while the first row's clip is
        // still being fetched.
        first.findViewById(R.id.item_levave_detail_layout).performClick();
        second.findViewById(R.id.item_levave_detail_layout).performClick();
        // Waits for either indicator to appear, then checks that it is the first row's.
        waitFor(() -> row(list, 0).findViewById(R.id.voice_message_play_view).getVisibility() == View.VISIBLE
                || row(list, 1).findViewById(R.id.voice_message_play_view).getVisibility() == View.VISIBLE);
        // 播放的是第一条的音频
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.voice_message_play_view).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.voice_message_play_view).getVisibility());
    }

    // ---------------------------------------------------------------- 4. 公告

    @Test
    public void noticeOpensWithItsPicturesAndAPictureOpensTheSwipeableViewer() {
        MessageDetailActivity list = openDetail(2);
        RecyclerView recycler = recyclerIn(list.findViewById(R.id.msg_detail_recycler));
        waitFor(() -> adapterOf(recycler).getCount() == 3);
        View first = row(recycler, 0);
        assertEquals("物业", text(first, R.id.item_detail_type_view));
        // The first notice's image count of 2 matches the two gallery children checked on the
        // detail screen.
        assertEquals("2", text(first, R.id.image_count_view));
        waitFor(() -> ((ImageView) row(recycler, 0).findViewById(R.id.item_detail_pic_view)).getDrawable() != null);

        first.performClick();
        // Robolectric only records the start, so the detail screen is built from that same intent,
        // which means the extras it reads are the ones the list sent.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        NoticeDetailActivity detail = open(NoticeDetailActivity.class, detailIntent);
        assertEquals("公告详情", text(detail.getWindow().getDecorView(), R.id.activity_head_title));
        assertEquals("停水通知", text(detail.getWindow().getDecorView(), R.id.detail_topic_view));
        assertEquals("物业", text(detail.getWindow().getDecorView(), R.id.item_detail_type_view));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.msg_detail_view).startsWith("因管道检修"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.item_detail_time_view).startsWith("今天 "));
        LinearLayout gallery = (LinearLayout) detail.findViewById(R.id.id_gallery);
        assertEquals(2, gallery.getChildCount());
        waitFor(() -> ((ImageView) gallery.getChildAt(1).findViewById(R.id.notice_img_view)).getDrawable() != null);

        // Tapping the second picture opens the viewer at 2/2; moving to page 0 must change the
        // title to 1/2.
        gallery.getChildAt(1).performClick();
        Intent imagesIntent = shadowOf(detail).getNextStartedActivity();
        FileImagesActivity images = open(FileImagesActivity.class, imagesIntent);
        TextView title = (TextView) images.findViewById(R.id.activity_head_title);
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = (ViewPager) images.findViewById(R.id.images_viewpager);
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        // The picture loads asynchronously, so the test waits for the first pager child to have a
        // drawable.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void noticeListPagesUntilTheTotalIsShown() {
        // 另一个社区，物业发了 20 条公告
        Config.getIns().setNoticeDeviceId("N00000002");
        for (int i = 0; i < 20; i++) {
            sServer.getState().addNotice("N00000002", "通知" + i, "内容" + i, "01-物业");
        }
        MessageDetailActivity activity = openDetail(2);
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        loadAllPagesOf20(list);
        assertEquals(20, adapterOf(list).getCount());
    }

    @Test
    public void failedNoticePageIsAskedAgainFromTheFooter() throws Exception {
        Config.getIns().setNoticeDeviceId("N00000003");
        for (int i = 0; i < 20; i++) {
            sServer.getState().addNotice("N00000003", "通知" + i, "内容" + i, "01-物业");
        }
        MessageDetailActivity activity = openDetail(2);
        RecyclerView list = recyclerIn(activity.findViewById(R.id.msg_detail_recycler));
        waitFor(() -> adapterOf(list).getCount() == 15);
        int deadPort;
        // Binding port 0 gets a free port, and closing the socket when the try block ends leaves
        // nothing listening there, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        pointAtServer(deadPort);
        scrollToEnd(list);
        // The failed second page leaves the no-more footer.
        waitFor(() -> "没有更多了".equals(lastFooterText(list)));

        // 网络恢复后点页脚，取回的是失败的第二页
        pointAtServer(sServer.getPort());
        // Tapping the footer retries; a count of exactly 20 (15 + 5) shows the retry fetched the
        // missing second page.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        waitFor(() -> adapterOf(list).getCount() == 20);
    }

    @Test
    public void pullingANoticeShowsTheNextOneAndAFailedPullSkipsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class);
        intent.putExtra("notice", 0);
        NoticeDetailActivity detail = open(NoticeDetailActivity.class, intent);
        View layout = detail.findViewById(R.id.swipeRefreshLayout);
        View decor = detail.getWindow().getDecorView();

        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        pointAtServer(deadPort);
        // Cleared so that the wait below only sees a toast from this failed pull.
        ShadowToast.reset();
        pullDown(layout, 600);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        pointAtServer(sServer.getPort());
        // The next successful pull must show the notice right after the opened one, so the failed
        // pull did not move on.
        pullDown(layout, 600);
        waitFor(() -> "端午节活动".equals(text(decor, R.id.detail_topic_view)));
        // This notice has no pictures, so the picture strip is hidden.
        assertEquals(View.GONE, decor.findViewById(R.id.horizontal_scroll).getVisibility());
        pullDown(layout, 600);
        waitFor(() -> "消防演练".equals(text(decor, R.id.detail_topic_view)));
        ShadowToast.reset();
        pullDown(layout, 600);
        // Pulling past the last notice shows the no-more-notices toast and keeps the last topic on
        // screen.
        waitFor(() -> "没有更多公告了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("消防演练", text(decor, R.id.detail_topic_view));
    }

    // ---------------------------------------------------------------- 5. 无网络

    @Test
    public void withoutNetworkEachScreenSaysSoInsteadOfLoading() {
        setOnline(false);
        // The finally block turns the network back on even if an assertion fails.
        try {
            FragmentActivity tab = hostMessageTab();
            ShadowToast.reset();
            tab.sendBroadcast(new Intent("action_refresh_all"));
            idle();
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
            // No refresh ran, so no unread total was broadcast.
            assertTrue(mMenuCounts.isEmpty());

            // Types 0 to 2 cover alarms, voice messages and notices; each must show the network
            // toast and its empty view.
            for (int type = 0; type < 3; type++) {
                ShadowToast.reset();
                MessageDetailActivity activity = openDetail(type);
                idle();
                assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
                assertTrue(emptyViewShown((ViewGroup) activity.findViewById(R.id.msg_detail_recycler)));
            }

            // Opened with no extras at all; the pull on its own must report that the network is
            // missing.
            NoticeDetailActivity detail = open(NoticeDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class));
            ShadowToast.reset();
            pullDown(detail.findViewById(R.id.swipeRefreshLayout), 600);
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        } finally {
            setOnline(true);
        }
    }
}
