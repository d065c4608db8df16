/*
 * Shared helpers for the appointment tests. login sends a real login request to the local server
 * through the app's AsyncHttpExecute, waits for the reply, and copies user, session, phone and
 * name into Config. pull synthesizes a touch drag for pull-to-refresh, and pullUpAtBottom scrolls
 * a list to its end first. pickTime fills the newest time dialog's five number pickers and presses
 * OK. The remaining helpers count list children, find a form row's input and compute a time
 * relative to now.
 */
package zhy.petrel.hikvision.com.lib_appoint;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;


import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import platform.PlatformServer;
import platform.PlatformState;
import zhy.petrel.hikvision.com.lib_common.R;
import zhy.petrel.hikvision.com.lib_common.data.Config;

import static support.TestSupport.waitFor;

/**
 * 预约测试共用：登录得到会话、手机信任平台证书、拉动列表、在时间滚轮上选时间
 */
public final class AppointTestSupport {

    private AppointTestSupport() {
    }

    /** 如同登录模块：以 13800000001 登录平台，把用户、会话和服务器写入 Config */
    public static void login(PlatformServer server) {
        Config.getIns().setServerAddress("127.0.0.1");
        Config.getIns().setServerPort(String.valueOf(server.getPort()));
        // A one-element array lets the anonymous handler hand the reply to this method. The
        // handler's callbacks run on the main looper, which waitFor idles.
        final String[] reply = new String[1];
        RequestParams params = new RequestParams();
        params.put("phone", "13800000001");
        // The password is sent as PlatformState.md5 of the plain text rather than in clear.
        params.put("password", PlatformState.md5("Abc12345"));
        AsyncHttpExecute.getIns().execute("https://127.0.0.1:" + server.getPort() + "/msp/mobile/loginForC",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        reply[0] = responseString;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                        // On failure the marker is set so the wait ends. Parsing it as JSON then
                        // fails, and the assertion reports it.
                        reply[0] = "failed";
                    }
                });
        waitFor(() -> reply[0] != null);
        try {
            // The reply must contain a Params object with string fields userId, sessionId, phone
            // and name. A missing field raises a JSONException, which becomes an AssertionError
            // showing the raw reply.
            JSONObject p = new JSONObject(reply[0]).getJSONObject("Params");
            Config.getIns().setUserID(p.getString("userId"));
            Config.getIns().setSessionID(p.getString("sessionId"));
            Config.getIns().setUserPhone(p.getString("phone"));
            Config.getIns().setName(p.getString("name"));
        } catch (Exception e) {
            throw new AssertionError("login failed: " + reply[0], e);
        }
    }

    /** 手指在列表上拉动 dy 像素（正为下拉） */
    public static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A downward pull starts 20 px from the top, an upward one 20 px from the bottom. For dy =
        // 300 the finger goes down at y = 20, moves through 50, 80 … 320, and lifts at 320.
        float y = dy > 0 ? 20 : view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart give the widget a gradual drag instead of a jump, and the up
            // event comes 20 ms after the last move.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** 把列表滚到底，再上拉 */
    public static void pullUpAtBottom(View ptr, android.widget.ListView list) {
        // Selecting the last item scrolls the list to its end. Idling lets the list lay out there
        // before the gesture, so the pull counts as a pull past the bottom.
        list.setSelection(list.getCount() - 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        pull(ptr, -300);
    }

    /** 在最近弹出的时间对话框上选定时间并点确定 */
    public static void pickTime(Calendar time) {
        // The newest dialog must be the time picker with these ids; otherwise findViewById returns
        // null and the cast fails. Calendar.MONTH is zero-based, so March (2) is set as 3 on the
        // month picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.visit_time_year)).setValue(time.get(Calendar.YEAR));
        ((NumberPicker) dialog.findViewById(R.id.visit_time_month)).setValue(time.get(Calendar.MONTH) + 1);
        ((NumberPicker) dialog.findViewById(R.id.visit_time_day)).setValue(time.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) dialog.findViewById(R.id.visit_time_hour)).setValue(time.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) dialog.findViewById(R.id.visit_time_minute)).setValue(time.get(Calendar.MINUTE));
        dialog.findViewById(R.id.visit_time_ok).performClick();
    }

    /** 各组子项总数 */
    public static int childCount(android.widget.ExpandableListView list) {
        // Counts children in every group, expanded or not.
        int n = 0;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            n += list.getExpandableListAdapter().getChildrenCount(i);
        }
        return n;
    }

    /** 表单行（标题+输入框）中的输入框 */
    public static android.widget.EditText field(android.app.Activity activity, int itemId) {
        // itemId names the row container. The input inside is found by an id that every row
        // shares, so the lookup must start from the row.
        return (android.widget.EditText) activity.findViewById(itemId)
                .findViewById(zhy.petrel.hikvision.com.lib_appoint.R.id.guest_quick_register_edit_item_value);
    }

    /** 从现在起 minutes 分钟后 */
    public static Calendar minutesFromNow(int minutes) {
        // Based on the current local time; a negative argument gives a time in the past.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }
}
