/*
 * Context helpers: a global context taken from BaseAplication.getIns(), string resources read
 * through it, and the Activity that hosts a view.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;

/**
 * Description ：通用工具
 */
public class Utils {

    public static Context getContext() {
        return BaseAplication.getIns();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * View 所在的 Activity
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // A view often holds a wrapped context, so base contexts are unwrapped until an Activity
        // turns up; reaching a context that is not a wrapper without finding one yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
