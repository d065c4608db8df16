// Stand-in for the Umeng analytics SDK (com.umeng.analytics); not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计替身：记下事件，不上报
 */
public class MobclickAgent {

    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        sEvents.add(eventId + map);
    }

    /**
     * Does nothing in this stub; Umeng's onResume starts the session timing it reports.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** 记下的事件 */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static synchronized void reset() {
        sEvents.clear();
    }
}
