/*
 * Stand-in for the EZVIZ cloud SDK's small UI helpers; not the vendor's code.
 */
package com.videogo.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class Utils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
