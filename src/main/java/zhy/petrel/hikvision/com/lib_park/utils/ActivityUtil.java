/*
 * Keeps a process-wide static list of activities that callers add and remove by identity, plus a
 * null-checked helper that starts an activity by its class.
 */
package zhy.petrel.hikvision.com.lib_park.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * activity管理器
 */
public class ActivityUtil {
    private static final String TAG = ActivityUtil.class.getSimpleName();
    /**
     * Holds strong references until removeActivity or clean drops them; addActivity does not check
     * for duplicates.
     */
    private static final ArrayList<Activity> activityList = new ArrayList<>();

    private ActivityUtil() {
    }

    /**
     * 根据需要启动新的activity
     *
     * @param curActivity
     * @param targetCls
     */
    public static void startActivity(Activity curActivity, Class<?> targetCls) {
        // A null activity or a null class does nothing.
        if (curActivity != null && targetCls != null) {
            Intent intent = new Intent(curActivity, targetCls);
            curActivity.startActivity(intent);
        }
    }

    public static void addActivity(Activity activity) {
        if (activity != null) {
            activityList.add(activity);
        }
    }

    /**
     * Empties the list without finishing any of the activities.
     */
    public static void clean() {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Removes only the first entry that is the same instance (==); null entries are skipped and
     * any duplicate of it stays.
     */
    public static void removeActivity(Activity activity) {
        if (activity != null) {
            Iterator<Activity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                Activity mActivity = iterator.next();
                if (mActivity != null) {
                    if (mActivity == activity) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }
}
