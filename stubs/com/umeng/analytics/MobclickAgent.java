// Stand-in for the Umeng analytics SDK (com.umeng.analytics); not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计替身：记下事件与页面会话，不上报
 */
public class MobclickAgent {

    private static final List<String> sEvents = new ArrayList<String>();
    private static int sResumed;

    public static synchronized void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        sEvents.add(eventId + map);
    }

    public static synchronized void onResume(Context context) {
        sResumed++;
    }

    public static synchronized void onPause(Context context) {
        sResumed--;
    }

    /** 记下的事件 */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    /** 正在前台 (onResume 未配对 onPause) 的页面数 */
    public static synchronized int getResumedCount() {
        return sResumed;
    }

    public static synchronized void reset() {
        sEvents.clear();
        sResumed = 0;
    }
}
