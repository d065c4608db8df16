/*
 * Shows toast messages through one shared Toast instance, so a new message replaces the text of
 * the toast on screen instead of queuing another. The Activity overloads skip null or finishing
 * activities and post the work with runOnUiThread. The Context overloads call showToast directly
 * on the calling thread. Resource-id overloads resolve the text with getString, and the varargs
 * overloads fill in arguments with MessageFormat. A null or empty string is dropped silently.
 */
package com.pelnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

/** 
* @Description: Toast工具方法
*/

public class Toaster {

    /**
     * The shared toast is created with the first context and duration passed in. Later calls only
     * change its text, so the length argument has no effect after that first call.
     */
    private static Toast toast = null;

    /**
     * toast调用公共
     */
    private static void showToast(final Context context, final String content, final int length) {
        if (toast == null) {
            toast = Toast.makeText(context, content, length);
        } else {
            // Reusing the same Toast means a quick second call replaces the first message instead
            // of waiting for it to disappear.
            toast.setText(content);
        }
        toast.show();
    }

    /**
     * 显示Toast消息,资源id
     */
    private static void show(final Activity activity, final int id, final int length) {
        // The resource-id path checks no text for emptiness; the resource is resolved on the UI
        // thread inside the Runnable.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toaster.showToast(activity, activity.getString(id), length);
            }
        });
    }

    /**
     * 显示Toast消息,字符串
     */
    private static void show(final Activity activity, final String content, final int length) {
        // The activity is skipped when it is null or finishing, and the message when it is null or
        // empty, so no toast is posted.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(content)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toaster.showToast(activity, content, length);
            }
        });
    }

    /**
     * 显示Toast消息,字符串
     */
    private static void show(Context context, final String content, final int length) {
        // No UI-thread hop here, unlike the Activity overloads, so the caller's thread must be
        // able to show a toast.
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }

        showToast(context, content, length);

    }

    /**
     * 显示LONG时长的ToastMsg,资源的id
     */
    public static void showLong(final Activity activity, final int id) {
        show(activity, id, Toast.LENGTH_LONG);
    }

    /**
     * 显示SHORT时长的ToastMsg,资源的id
     */
    public static void showShort(final Activity activity, final int id) {
        show(activity, id, Toast.LENGTH_SHORT);
    }

    /**
     * 显示LONG时长的ToastMsg,字符串
     */
    public static void showLong(final Activity activity, final String content) {
        show(activity, content, Toast.LENGTH_LONG);
    }

    /**
     * 显示LONG时长的ToastMsg,使用Context
     */
    public static void showLong(Context context, String content) {
        show(context, content, Toast.LENGTH_LONG);
    }

    /**
     * 显示SHORT时长的ToastMsg,字符串
     */
    public static void showShort(final Activity activity, final String content) {
        show(activity, content, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String content) {
        show(context, content, Toast.LENGTH_SHORT);
    }

    /**
     * 显示LONG时长的ToastMsg,字符串的MessageFormat.format
     */
    private static void showLong(final Activity activity, final String content,
                                 final Object... args) {
        // MessageFormat replaces {0}, {1}, ... with args, so "Saved {0} files" with 3 gives "Saved
        // 3 files". Single quotes in the pattern are treated as escapes.
        String contentToast = MessageFormat.format(content, args);
        show(activity, contentToast, Toast.LENGTH_LONG);
    }

    /**
     * 显示SHORT时长的ToastMsg,字符串的MessageFormat.format
     */
    private static void showShort(final Activity activity, final String content, final Object... args) {
        String contentToast = MessageFormat.format(content, args);
        show(activity, contentToast, Toast.LENGTH_SHORT);
    }

    /**
     * 显示LONG时长的ToastMsg,资源的id MessageFormat.format
     */
    public static void showLong(final Activity activity, final int id, final Object... args) {
        // Only null is checked here; a finishing activity is filtered later in show, after
        // getString has already run.
        if (activity != null) {
            String content = activity.getString(id);
            showLong(activity, content, args);
        }
    }

    /**
     * 显示SHORT时长的ToastMsg,资源的id MessageFormat.format
     */
    public static void showShort(final Activity activity, final int id, final Object... args) {
        // Checking isFinishing before getString avoids resolving and formatting text for an
        // activity that will never show it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String content = activity.getString(id);
        showShort(activity, content, args);
    }
}
