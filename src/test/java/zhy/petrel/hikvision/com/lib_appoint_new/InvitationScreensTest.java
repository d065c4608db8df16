/*
 * Robolectric tests drive the visitor-invitation screens (list, add form and detail) against a
 * platform server started once for the whole class and stopped after the last test, with a fresh
 * login before each test. Tests seed invitations straight into the server's appointment state,
 * build activities, then poll with waitFor until asynchronous HTTP replies reach the UI, a toast
 * or the server state. Because that state lives as long as the class, each test reads back only
 * under the user ID it writes with. Status handling is exercised by switching Config's user ID
 * between saves.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import platform.AppointState;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport;
import zhy.petrel.hikvision.com.lib_appoint.R;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshExpandableListView;
import zhy.petrel.hikvision.com.lib_appoint_new.bean.AppointmentInfoParam;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.childCount;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.field;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.minutesFromNow;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.pickTime;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.pull;

/**
 * 访客邀约（动态二维码，新模块）：列表、新建邀约、平台状态码，对着平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationScreensTest {

    /**
     * Minute precision is shared by seeded create times and the time text asserted in list rows,
     * so both sides format the same way.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private static PlatformServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // Login fills Config with the session and user ID that every request from the activities
        // and AppointmentBusiness carries.
        AppointTestSupport.login(sServer);
    }

    /**
     * One handle serves both to seed invitations and to read back what the app saved.
     */
    private AppointState state() {
        return sServer.getState().getAppoint();
    }

    /**
     * Formats the time `minutes` before now, e.g. minutesAgo(30) at 10:45 gives that day's
     * "10:15"; combined with a validity period it decides whether a seeded invitation is already
     * expired.
     */
    private static String minutesAgo(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        return FORMAT.format(c.getTime());
    }



    /** 列表：第 1 页按天分组，过期的显示过期标记，上拉加载到 total，点开详情 */
    @Test
    public void listGroupsByDayMarksExpiredAndLoadsMore() {
        // 只凭 userId 取列表：用另一位住户，列表里只有这里放入的邀约
        Config.getIns().setUserID("1003");
        // Ten older invitations, created 3 to 12 days ago ((3 + i) * 24 * 60 minutes), fall into
        // earlier day groups; with the two below there are 12, more than the 10-row first page, so
        // loading more is needed.
        for (int i = 0; i < 10; i++) {
            state().invite("1003", "旧访客" + i, "1370000000" + i, 60, "1", minutesAgo((3 + i) * 24 * 60));
        }
        // Created 30 minutes ago with 5 minutes of validity, so it is expired.
        state().invite("1003", "过期访客", "13700000010", 5, "1", minutesAgo(30));
        // Created 1 minute ago with 120 minutes of validity, so it is still valid and is the
        // newest entry.
        state().invite("1003", "有效访客", "13700000011", 120, "2", minutesAgo(1));
        // Taking total from the server means the paging loop ends at whatever the server holds for
        // this user.
        int total = state().getInvitations("1003").size();

        AppointmentMainActivity activity = Robolectric.buildActivity(AppointmentMainActivity.class).setup().get();
        PullToRefreshExpandableListView ptr = activity.findViewById(R.id.list_appointment_main);
        ExpandableListView list = ptr.getRefreshableView();
        // The adapter arrives after an asynchronous request, so poll until the first page of 10
        // rows is bound.
        waitFor(() -> list.getExpandableListAdapter() != null && childCount(list) == 10);
        assertEquals("今天", list.getExpandableListAdapter().getGroup(0));
        AppointmentInfoParam first = (AppointmentInfoParam) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("有效访客", first.getVisitorName());

        // 第一组里：有效的无过期标记，过期的有
        View valid = list.getChildAt(1);
        View expired = list.getChildAt(2);
        assertEquals("有效访客", ((TextView) valid.findViewById(R.id.item_appointment_name)).getText().toString());
        assertEquals(View.GONE, valid.findViewById(R.id.appoint_out_date_image).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.appoint_out_date_image).getVisibility());
        // Only the start time and the " - " separator are compared, so the end time shown after it
        // is not pinned.
        assertEquals(minutesAgo(1) + " - ", ((TextView) valid.findViewById(R.id.item_appointment_time)).getText()
                .toString().substring(0, minutesAgo(1).length() + 3));

        while (childCount(list) < total) {
            // Captured per iteration so the wait below checks for growth past this pull, not past
            // the first page.
            int before = childCount(list);
            AppointTestSupport.pullUpAtBottom(ptr, list);
            waitFor(() -> childCount(list) > before);
        }
        // Once everything is loaded, one more pull only shows the no-more-data toast.
        AppointTestSupport.pullUpAtBottom(ptr, list);
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // Scroll back to the top and let layout settle so flat position 1 is again the first child
        // row, the valid visitor.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        // Building the detail screen from the started intent checks that the clicked row's data
        // reaches it.
        AppointmentInfoActivity info = Robolectric.buildActivity(AppointmentInfoActivity.class, next).setup().get();
        assertEquals("13700000011", ((TextView) info.findViewById(R.id.item_appointment_phone)).getText().toString());
    }

    /**
     * Leaves the count when it is null and the end time when validMinutes is 0 or less, so the
     * validation test can start from a blank form. The count picks a dialog button by index count
     * - 1, e.g. "3" selects appoint_count_three; anything outside 1 to 4 throws.
     */
    private AppointmentAddActivity fillForm(String name, String count, String phone, int validMinutes) {
        AppointmentAddActivity add = Robolectric.buildActivity(AppointmentAddActivity.class).setup().get();
        field(add, R.id.item_name).setText(name);
        if (count != null) {
            field(add, R.id.item_count).performClick();
            int id = new int[]{R.id.appoint_count_one, R.id.appoint_count_two, R.id.appoint_count_three,
                    R.id.appoint_count_four}[Integer.parseInt(count) - 1];
            ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
        }
        field(add, R.id.item_phone).setText(phone);
        if (validMinutes > 0) {
            field(add, R.id.item_end_time).performClick();
            pickTime(minutesFromNow(validMinutes));
        }
        return add;
    }

    /** 新建邀约：姓名、次数、手机、有效期，保存后进详情并显示二维码 */
    @Test
    public void newInvitationOpensDetailsWithQrCode() {
        AppointmentAddActivity add = fillForm("周杰", "3", "13655556666", 120);
        assertEquals("3", field(add, R.id.item_count).getText().toString());
        add.findViewById(R.id.appointment_add_save).performClick();
        waitFor(add::isFinishing);

        // The saved invitation is read back from the server under user 1001.
        AppointState.Invitation saved = state().getInvitations("1001").get(0);
        assertEquals("周杰", saved.getVisitorName());
        assertEquals("3", saved.getMaxLockTime());
        // Period is a one-character prefix followed by minutes; a margin below 120 is allowed
        // because time passes between picking the end time and saving.
        long minutes = Long.parseLong(saved.getPeriod().substring(1));
        assertTrue(saved.getPeriod(), minutes > 115 && minutes <= 120);

        Intent next = shadowOf(add).getNextStartedActivity();
        AppointmentInfoActivity info = Robolectric.buildActivity(AppointmentInfoActivity.class, next).setup().get();
        assertEquals("周杰", ((TextView) info.findViewById(R.id.item_appointment_name)).getText().toString());
        assertEquals("13655556666", ((TextView) info.findViewById(R.id.item_appointment_phone)).getText().toString());
        ImageView qr = info.findViewById(R.id.img_appointment_result_code);
        // The QR image loads asynchronously, so wait for a drawable.
        waitFor(() -> qr.getDrawable() != null);
    }

    /** 有效期须在 5 分钟到 7 天之间；保存时依次校验姓名、手机、手机格式、次数、有效期 */
    @Test
    public void formChecksValidityWindowAndFieldsInOrder() {
        AppointmentAddActivity add = fillForm("", null, "", 0);
        field(add, R.id.item_end_time).performClick();
        // Two minutes is under the 5-minute minimum and 8 days is over the 7-day maximum; both are
        // rejected and the field stays empty.
        pickTime(minutesFromNow(2));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("最短有效期不能小于"));
        pickTime(minutesFromNow(8 * 24 * 60));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("最大有效期不能超过"));
        assertEquals("", field(add, R.id.item_end_time).getText().toString());
        // The picker dialog stays open after the rejections, so close it before saving.
        ShadowDialog.getLatestDialog().dismiss();

        // Each save fixes one field and exposes the next check, proving the order: name, phone,
        // phone format, count, period.
        View save = add.findViewById(R.id.appointment_add_save);
        save.performClick();
        assertEquals(add.getString(R.string.visitor_name_is_null), ShadowToast.getTextOfLatestToast());
        field(add, R.id.item_name).setText("周杰");
        save.performClick();
        assertEquals(add.getString(R.string.visitor_phone_is_null), ShadowToast.getTextOfLatestToast());
        // Seven digits pass the empty check but fail the format check.
        field(add, R.id.item_phone).setText("1365555");
        save.performClick();
        assertEquals(add.getString(R.string.visitor_phone_num_illegal), ShadowToast.getTextOfLatestToast());
        field(add, R.id.item_phone).setText("13655557777");
        save.performClick();
        assertEquals(add.getString(R.string.visitor_count_is_null), ShadowToast.getTextOfLatestToast());
        // The count is set as text directly, without the dialog.
        field(add, R.id.item_count).setText("1");
        save.performClick();
        assertEquals(add.getString(R.string.visitor_period_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** 平台状态码：207 无门禁卡、231 给出平台描述、其他为网络异常 */
    @Test
    public void saveShowsMessageForEachPlatformStatus() {
        // An unexpired invitation for the same phone makes the platform answer 231, whose
        // description is shown verbatim as the toast.
        state().invite("1001", "已邀访客", "13655558888", 60, "1", minutesAgo(1));
        AppointmentAddActivity add = fillForm("再邀", "1", "13655558888", 60);
        add.findViewById(R.id.appointment_add_save).performClick();
        waitFor(() -> "该访客已有未过期的邀约".equals(ShadowToast.getTextOfLatestToast()));

        Config.getIns().setUserID("1002");
        add = fillForm("周杰", "1", "13655559999", 60);
        add.findViewById(R.id.appointment_add_save).performClick();
        // The local var is reassigned, so each lambda gets its own effectively final copy.
        AppointmentAddActivity noCard = add;
        waitFor(() -> noCard.getString(R.string.card_number_is_null).equals(ShadowToast.getTextOfLatestToast()));

        // A status other than 207 and 231 maps to the generic network error, and the form stays
        // open.
        Config.getIns().setUserID("9999");
        add = fillForm("周杰", "1", "13655559999", 60);
        add.findViewById(R.id.appointment_add_save).performClick();
        AppointmentAddActivity unknown = add;
        waitFor(() -> unknown.getString(R.string.network_is_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    /** 分组：中间的空记录被跳过 */
    @Test
    public void groupingSkipsANullRecord() {
        // A record holding only createTime is enough for grouping; the null in the middle must be
        // skipped, and both real records collapse into one "今天" group.
        AppointmentInfoParam today = new Gson().fromJson("{\"createTime\":\"" + minutesAgo(1) + "\"}",
                AppointmentInfoParam.class);
        List<String> days = new ArrayList<>();
        AppointmentBusiness.getIns().groupAppointmentInfoByDay(Arrays.asList(today, null, today), days,
                new ArrayList<ArrayList<AppointmentInfoParam>>());
        assertEquals("[今天]", days.toString());
    }

    /** 身份类别与取消预约凭登录会话 */
    @Test
    public void identityListAndCancelCarryTheSession() {
        // Each slot stays null until its handler answers, so the wait ends only after both
        // replies.
        String[] replies = new String[2];
        AppointmentBusiness.getIns().getIdentityList(reply(replies, 0));
        AppointmentBusiness.getIns().cancelVisitorAppoint("no-such-order", "2", reply(replies, 1));
        waitFor(() -> replies[0] != null && replies[1] != null);
        assertTrue(replies[0], replies[0].startsWith("{\"Status\":200"));
        // The unknown order gets a 201 status in the body rather than a transport failure, so the
        // request itself was answered.
        assertTrue(replies[1], replies[1].startsWith("{\"Status\":201"));
    }

    /**
     * Failure writes "failed" so the wait still ends and the startsWith assertion shows what went
     * wrong.
     */
    private static TextHttpResponseHandler reply(String[] replies, int i) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                replies[i] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                replies[i] = "failed";
            }
        };
    }

    /** 离线：列表不发请求并收起下拉指示 */
    @Test
    public void offlineListStopsPullIndicator() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppointmentMainActivity activity = Robolectric.buildActivity(AppointmentMainActivity.class).setup().get();
        PullToRefreshExpandableListView ptr = activity.findViewById(R.id.list_appointment_main);
        // A 300-pixel pull starts a refresh; offline, the indicator must already be stopped and
        // the empty view shown.
        pull(ptr, 300);
        assertFalse(ptr.isRefreshing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
    }
}
