/*
 * Drives the older visitor-appointment screens against one local platform server, started once for
 * the class and shared by its tests. Before each test the user logs in again and
 * AppointmentBusiness's selected appointment is cleared. Tests seed appointments for user 1001
 * through the server's AppointState, then build activities with Robolectric. They check both what
 * the screens show and what the server has stored. Waits go through waitFor, so asynchronous loads
 * and dialogs are given time to arrive.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import platform.AppointState;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_appoint.library.PullToRefreshExpandableListView;
import zhy.petrel.hikvision.com.lib_common.widget.CountConfigView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.childCount;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.field;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.minutesFromNow;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.pickTime;
import static zhy.petrel.hikvision.com.lib_appoint.AppointTestSupport.pull;

/**
 * 访客预约（旧模块）：列表、新增/修改、详情与取消，对着平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentScreensTest {

    /**
     * The date-time text the server state stores for start and end. Locale.CHINA keeps the output
     * format fixed whatever the default locale.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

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
        // Logging in each test puts a fresh session in Config. Clearing the selection ensures that
        // any selected appointment a test checks was set by that test's own click.
        AppointTestSupport.login(sServer);
        AppointmentBusiness.getIns().setmAppointmentInfoParam(null);
    }

    private AppointState state() {
        return sServer.getState().getAppoint();
    }

    /**
     * Shifts today back by daysAgo and sets the time to hour:00:00; at(3, 9) is three days ago at
     * 09:00:00.
     */
    private static String at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return FORMAT.format(c.getTime());
    }

    /**
     * The title format expected for older day groups: MM-dd within the current year, yyyy-MM-dd
     * otherwise. Three days before the 2nd of January falls in the previous year, so it gets the
     * full form.
     */
    private static String monthDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat(c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * Each group object is cast to String, so the adapter must return the group titles themselves.
     */
    private static List<String> groupTitles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }



    /** 列表：下拉即第 1 页，按天分组（今天、昨天、MM-dd），上拉加载到 total 为止，点击进详情 */
    @Test
    public void listGroupsByDayLoadsMoreAndOpensDetails() {
        // Eleven older appointments, 3 to 13 days back. The phone digit cycles through i % 10, so
        // i = 10 repeats the number used for i = 0.
        for (int i = 0; i < 11; i++) {
            state().appoint("1001", "往日访客" + i, "1390000000" + (i % 10), at(3 + i, 9), at(3 + i, 18));
        }
        state().appoint("1001", "昨日访客", "13900000020", at(1, 10), at(1, 12));
        AppointState.Appointment today = state().appoint("1001", "今日访客", "13900000021", at(0, 23), at(0, 23));
        // total is read from the server after seeding, so it also counts appointments left by
        // earlier tests in the class.
        int total = state().getAppointments("1001").size();

        AppointmentMainActivity activity = Robolectric.buildActivity(AppointmentMainActivity.class).setup().get();
        PullToRefreshExpandableListView ptr = activity.findViewById(R.id.list_appointment_main);
        ExpandableListView list = ptr.getRefreshableView();
        // The first page holds ten children; the wait ends only when the adapter is set and all
        // ten are shown.
        waitFor(() -> list.getExpandableListAdapter() != null && childCount(list) == 10);

        List<String> titles = groupTitles(list);
        assertEquals("今天", titles.get(0));
        // The check for a yesterday group is skipped on the first day of the month, when yesterday
        // falls in the previous month.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
            assertTrue(titles.toString(), titles.contains("昨天"));
        }
        assertTrue(titles.toString(), titles.contains(monthDay(3)));
        // The lambda supplies list(), so first() reads child 0 of group 0, which must be today's
        // appointment.
        assertEquals("今日访客", ((AppointmentInfoParamView) () -> list).first().getVisitorName());

        AppointTestSupport.pullUpAtBottom(ptr, list);
        // The pull-up starts a load at once, and refreshing stays on until the second page
        // arrives.
        assertTrue(ptr.isRefreshing());
        // After page two the list holds at most 20; with total = 13 the wait ends at 13.
        waitFor(() -> childCount(list) == Math.min(total, 20));
        assertFalse(ptr.isRefreshing());
        // Keeps pulling until every stored appointment is shown. Each pass waits for the count to
        // grow, so paging that stalls fails after 20 seconds.
        while (childCount(list) < total) {
            int before = childCount(list);
            AppointTestSupport.pullUpAtBottom(ptr, list);
            waitFor(() -> childCount(list) > before);
        }
        // Once everything is loaded, another pull only shows the no_more_data toast and stops
        // refreshing at once.
        AppointTestSupport.pullUpAtBottom(ptr, list);
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertFalse(ptr.isRefreshing());

        // 下拉回到第 1 页
        list.setSelection(0);
        // Idling applies the selection before the downward drag, so the list is at its top when
        // pulled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        pull(ptr, 300);
        waitFor(() -> !ptr.isRefreshing());
        // A pull-down replaces the list with the first ten rather than adding to it.
        assertEquals(10, childCount(list));

        // Flat position 1 is the first child under the group header at position 0, which is
        // today's appointment, as the order-id check confirms.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("AppointmentInfoTitleKey", 0));
        assertEquals(today.getOrderID(), AppointmentBusiness.getIns().getmAppointmentInfoParam().getOrderID());
    }

    /** 列表上点开某访客的详情（如同在列表中点击），返回详情页 */
    private AppointmentInfoActivity openDetailsFromList(String visitorName) {
        // Only children loaded by the first page are searched, so the visitor must appear there.
        AppointmentMainActivity main = Robolectric.buildActivity(AppointmentMainActivity.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.list_appointment_main)).getRefreshableView();
        waitFor(() -> list.getExpandableListAdapter() != null && childCount(list) > 0);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam p =
                        (zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam) list.getExpandableListAdapter().getChild(g, c);
                if (visitorName.equals(p.getVisitorName())) {
                    // The flat position counts the group header rows above the child. setSelection
                    // scrolls it into view, and idling lays it out before the click.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.setSelection(flat);
                    org.robolectric.shadows.ShadowLooper.idleMainLooper();
                    list.performItemClick(null, flat, 0);
                    // The intent the list screen started is used to build a new detail screen.
                    Intent next = shadowOf(main).getNextStartedActivity();
                    return Robolectric.buildActivity(AppointmentInfoActivity.class, next).setup().get();
                }
            }
        }
        throw new AssertionError("not in list: " + visitorName);
    }

    /** 新增：历史访客填表、身份列表、省份、时间，保存后进详情页并显示二维码 */
    @Test
    public void addFromHistoryVisitorOpensDetailsWithQrCode() {
        state().appoint("1001", "韩梅梅", "13912345678", at(2, 9), at(2, 10));
        AppointmentAddActivity add = Robolectric.buildActivity(AppointmentAddActivity.class).setup().get();
        GridView grid = add.findViewById(R.id.appointment_add_history_gridview);
        // History visitors load asynchronously, so the test waits until the grid has at least one
        // entry.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(View.GONE, add.findViewById(R.id.appointment_add_no_history).getVisibility());
        // 展开全部历史访客后找到韩梅梅
        if (add.findViewById(R.id.appointment_add_history_btn).getVisibility() == View.VISIBLE) {
            add.findViewById(R.id.appointment_add_history_btn).performClick();
        }
        // If the name occurs more than once, the last match is used.
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("韩梅梅".equals(((zhy.petrel.hikvision.com.lib_appoint.bean.HistoryVisitorInfo.Params) grid.getAdapter().getItem(i)).getVisitorName())) {
                pos = i;
            }
        }
        // Clicking a history visitor fills the name and phone fields checked below.
        grid.performItemClick(null, pos, 0);
        assertEquals("韩梅梅", field(add, R.id.item_name).getText().toString());
        assertEquals("13912345678", field(add, R.id.item_phone).getText().toString());

        add.findViewById(R.id.guest_quick_register_identity_btn).performClick();
        // The identity list comes from the server, so the test waits until the newest dialog is
        // the list dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof zhy.petrel.hikvision.com.lib_appoint.utils.ListCheckBtnDialog);
        Dialog identities = ShadowDialog.getLatestDialog();
        ListView identityList = identities.findViewById(R.id.widget_listview);
        // Row 1 is chosen, and the same choice is later checked as identity id "2".
        identityList.performItemClick(null, 1, 0);
        identities.findViewById(R.id.ok).performClick();
        assertEquals("快递", ((TextView) add.findViewById(R.id.guest_quick_register_identity_title)).getText().toString());

        add.findViewById(R.id.appoint_car_num_province).performClick();
        GridView provinces = ShadowDialog.getLatestDialog().findViewById(zhy.petrel.hikvision.com.lib_common.R.id.car_province_grid);
        provinces.performItemClick(null, 0, 0);
        assertEquals("京", ((TextView) add.findViewById(R.id.appoint_car_num_province)).getText().toString());
        EditText car = add.findViewById(R.id.appoint_car_num_no_province);
        // Lower-case input is asserted back in upper case, so the car-number field converts what
        // is typed.
        car.setText("a12345");
        assertEquals("A12345", car.getText().toString());
        ((CheckBox) add.findViewById(R.id.appoint_gender_checkbox)).setChecked(true);
        field(add, R.id.item_reason).setText("送文件");
        field(add, R.id.item_start_time).performClick();
        // Start 60 minutes ahead and end 120 minutes ahead pass both time rules.
        pickTime(minutesFromNow(60));
        field(add, R.id.item_end_time).performClick();
        pickTime(minutesFromNow(120));

        add.findViewById(R.id.appointment_add_save).performClick();
        // The add screen finishes only after the server accepts the save, and only then is the
        // started intent read.
        waitFor(add::isFinishing);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        AppointState.Appointment saved = state().getAppointments("1001").get(0);
        assertEquals("韩梅梅", saved.getVisitorName());
        assertEquals("京A12345", saved.getCarNumber());
        // With the gender box checked, the saved sex is "2".
        assertEquals("2", saved.getSex());
        assertEquals("2", saved.getIdentityId());

        AppointmentInfoActivity info = Robolectric.buildActivity(AppointmentInfoActivity.class, next).setup().get();
        assertEquals(info.getString(R.string.appointment_success),
                ((TextView) info.findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_title)).getText().toString());
        assertEquals("韩梅梅", ((TextView) info.findViewById(R.id.item_appointment_name)).getText().toString());
        assertEquals("京A12345", ((TextView) info.findViewById(R.id.item_appointment_car)).getText().toString());
        ImageView qr = info.findViewById(R.id.img_appointment_result_code);
        // The QR image is loaded asynchronously after the screen opens.
        waitFor(() -> qr.getDrawable() != null);
    }

    /** 保存时依次校验：必填、手机、车牌、人数、开始时间、结束时间，各给出第一条不通过的提示 */
    @Test
    public void saveChecksEachRuleInOrder() {
        // Each step fixes the rule that failed and breaks the next one. Every toast therefore
        // names the next rule in order, starting with the empty-form message.
        AppointmentAddActivity add = Robolectric.buildActivity(AppointmentAddActivity.class).setup().get();
        View save = add.findViewById(R.id.appointment_add_save);
        save.performClick();
        assertEquals(add.getString(R.string.appointment_add_text_not_completely_input), ShadowToast.getTextOfLatestToast());

        // 姓名只收中英文、数字和点
        field(add, R.id.item_name).setText("李 雷");
        // A name containing a space is rejected by the field, which ends up empty.
        assertEquals("", field(add, R.id.item_name).getText().toString());
        field(add, R.id.item_name).setText("李雷");
        field(add, R.id.item_start_time).performClick();
        // A start 10 minutes in the past is set now but only reported after the phone, car and
        // population rules pass.
        pickTime(minutesFromNow(-10));
        field(add, R.id.item_end_time).performClick();
        pickTime(minutesFromNow(60));
        field(add, R.id.item_phone).setText("12345");
        save.performClick();
        assertEquals(add.getString(R.string.visitor_phone_num_illegal), ShadowToast.getTextOfLatestToast());

        field(add, R.id.item_phone).setText("13912345678");
        ((EditText) add.findViewById(R.id.appoint_car_num_no_province)).setText("A1");
        // With a valid phone, a two-character car number is the first rule that fails.
        save.performClick();
        assertEquals(add.getString(R.string.visitor_car_num_illegal), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.appoint_car_num_no_province)).setText("");
        CountConfigView population = add.findViewById(R.id.guest_quick_register_population_btn);
        // One minus click from the default count leaves no visitors, so the population rule fails.
        population.findViewById(zhy.petrel.hikvision.com.lib_common.R.id.count_config_minus).performClick();
        save.performClick();
        assertEquals(add.getString(R.string.appointment_add_text_empty_population), ShadowToast.getTextOfLatestToast());

        // Restoring the count leaves the past start time as the first rule to fail.
        population.findViewById(zhy.petrel.hikvision.com.lib_common.R.id.count_config_plus).performClick();
        save.performClick();
        assertEquals(add.getString(R.string.appointment_add_start_time_error), ShadowToast.getTextOfLatestToast());

        field(add, R.id.item_start_time).performClick();
        // Start 90 minutes ahead with the end still at 60 puts the end before the start.
        pickTime(minutesFromNow(90));
        save.performClick();
        assertEquals(add.getString(R.string.appointment_add_end_time_error), ShadowToast.getTextOfLatestToast());
        // No save ever succeeded, so the add screen is still open.
        assertFalse(add.isFinishing());
    }

    /** 详情：保存二维码图片、分享它、修改后列表显示改动、取消预约 */
    @Test
    public void detailsShareEditAndCancel() throws Exception {
        // External storage is marked mounted so the detail screen can write the QR image into
        // Download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File qrFile = new File(download, "visitor_qrcode.png");
        // Any file left from an earlier run is removed, so the wait below proves this screen wrote
        // it.
        qrFile.delete();
        state().appoint("1001", "王小明", "13911112222", at(0, 22), at(0, 23));

        AppointmentInfoActivity info = openDetailsFromList("王小明");
        assertEquals("13911112222", ((TextView) info.findViewById(R.id.item_appointment_phone)).getText().toString());
        assertEquals("1人", ((TextView) info.findViewById(R.id.item_appointment_count)).getText().toString());
        // The detail screen saves the QR image without any user action.
        waitFor(qrFile::exists);

        info.findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_menu).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The share action starts a chooser wrapping an ACTION_SEND intent whose stream is a
        // content URI for the saved file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.hikvision.ivms_zhy.provider/download/visitor_qrcode.png", uri.toString());

        // 修改：进编辑页，改名后保存，详情与列表都显示新名字
        info.findViewById(R.id.btn_appointment_info_edit).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        AppointmentAddActivity edit = Robolectric.buildActivity(AppointmentAddActivity.class, editIntent).setup().get();
        assertEquals("王小明", field(edit, R.id.item_name).getText().toString());
        field(edit, R.id.item_name).setText("王晓明");
        field(edit, R.id.item_start_time).performClick();
        // The seeded 22:00 start may already be past, so it is moved 30 minutes ahead to pass the
        // start-time rule.
        pickTime(minutesFromNow(30));
        edit.findViewById(R.id.appointment_add_save).performClick();
        waitFor(edit::isFinishing);
        // Result code 901 marks a saved edit. Passing it back through receiveResult makes the
        // detail screen show the new name.
        assertEquals(901, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(editIntent, 901, null);
        assertEquals("王晓明", ((TextView) info.findViewById(R.id.item_appointment_name)).getText().toString());
        info.finish();
        // Reopening from the list loads it again, so finding the new name confirms the server
        // stored the edit.
        AppointmentInfoActivity again = openDetailsFromList("王晓明");

        again.findViewById(R.id.btn_appointment_info_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button of the cancel dialog sends the cancel. The detail screen then
        // finishes and shows the cancel-success toast.
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.appointment_cancel_success), ShadowToast.getTextOfLatestToast());
        String status = null;
        // Scans all of user 1001's appointments for the renamed visitor; a cancelled one has
        // status "0".
        for (AppointState.Appointment a : state().getAppointments("1001")) {
            if ("王晓明".equals(a.getVisitorName())) {
                status = a.getVisitorStatus();
            }
        }
        assertEquals("0", status);
    }

    /** 离线：列表不发请求，显示空列表并收起下拉指示 */
    @Test
    public void offlineListStopsPullIndicator() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppointmentMainActivity activity = Robolectric.buildActivity(AppointmentMainActivity.class).setup().get();
        PullToRefreshExpandableListView ptr = activity.findViewById(R.id.list_appointment_main);
        // The refresh indicator is checked straight after the pull, with no waiting, because no
        // request is sent while offline.
        pull(ptr, 300);
        assertFalse(ptr.isRefreshing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
    }

    /** 取第一组第一项 */
    private interface AppointmentInfoParamView {
        /**
         * The single abstract method lets a lambda supply the list.
         */
        ExpandableListView list();

        default zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam first() {
            // Reads child 0 of group 0, so the adapter must hold at least one group with one
            // child.
            return (zhy.petrel.hikvision.com.lib_appoint.bean.AppointmentInfoParam) list().getExpandableListAdapter().getChild(0, 0);
        }
    }
}
