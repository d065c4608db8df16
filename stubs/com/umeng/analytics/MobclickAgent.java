// Stand-in for the Umeng analytics SDK's MobclickAgent; not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 友盟统计替身：不上报，只把收到的调用按先后记在内存里（"onResume:界面类名"、"onEvent:事件"）
 */
public class MobclickAgent {
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        CALLS.add("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause:" + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        CALLS.add("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        CALLS.add("onEvent:" + eventId + (map == null ? "" : map.toString()));
    }

    /** 收到的调用，按先后 */
    public static List<String> getCalls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void reset() {
        CALLS.clear();
    }
}
