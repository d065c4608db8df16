/*
 * Keeps a process-wide list of Activity references that callers add and remove by hand, and offers
 * a helper that launches another activity by class. The helper does nothing if either argument is
 * null.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityUtil {

    private ActivityUtil() {
    }

    private static final String TAG = ActivityUtil.class.getSimpleName();

    /**
     * Shared by all callers and not synchronized. Duplicates are allowed because addActivity does
     * not check for existing entries.
     */
    private static final  ArrayList<Activity> activityList = new ArrayList<>();

    public static void startActivity(Activity curActivity, Class<?> targetCls) {
        if (null != curActivity && null != targetCls) {
            Intent intent = new Intent(curActivity, targetCls);
            curActivity.startActivity(intent);
        }
    }

    public static void addActivity(Activity activity) {
        if (null != activity) {
            activityList.add(activity);
        }
    }

    public static void clean() {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }

    }

    public static void removeActivity(Activity activity) {
        if (null != activity) {
            for (Activity mActivity : activityList) {
                if (null != mActivity) {
                    if (mActivity == activity) {
                        // Returning right after the removal matters, because continuing the
                        // for-each loop over a list just changed would throw
                        // ConcurrentModificationException. Only the first entry identical by
                        // reference is removed.
                        activityList.remove(mActivity);
                        return;
                    }
                }
            }
        }
    }
}
