// Stand-in for the Umeng analytics SDK; not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计替身: 只在内存里记下页面进出和事件
 */
public class MobclickAgent {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void onResume(Context context) {
        EVENTS.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EVENTS.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        EVENTS.add(eventId + ":" + map);
    }

    public static List<String> getEvents() {
        return EVENTS;
    }
}
