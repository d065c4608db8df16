/*
 * Thin wrappers over android.util.Log at info, debug and error levels; String.valueOf makes a null
 * message log as the text null.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.util.Log;

/**
 * Description ：日志工具
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
