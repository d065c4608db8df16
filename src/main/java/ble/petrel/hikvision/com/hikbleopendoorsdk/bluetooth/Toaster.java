/*
 * Shows toast messages through one shared Toast object. Activity overloads skip null or finishing
 * activities and post the work to the UI thread, while Context overloads call showToast straight
 * away on the caller's thread. Resource-id overloads resolve the string first, and the varargs
 * ones fill it with MessageFormat before passing it on.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

public class Toaster {
    /**
     * Created on the first call and reused afterwards; later calls only change its text, so the
     * context and duration of the first call remain.
     */
    private static Toast toast;

    /**
     * Unlike the String overloads, this one does not filter out an empty resource string.
     */
    private static void show(final Activity activity, final int msgRes, final int duration) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, activity.getString(msgRes), duration);
            }
        });
    }

    private static void showToast(Context context, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    private static void show(final Activity activity, final String msg, final int duration) {
        // Null or empty text is dropped here, before any UI-thread post.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(msg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, msg, duration);
            }
        });
    }

    /**
     * Runs showToast on the calling thread without posting to the UI thread.
     */
    private static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        showToast(context, msg, duration);
    }

    public static void showLong(Activity activity, int msgRes) {
        show(activity, msgRes, Toast.LENGTH_LONG);
    }

    public static void showShort(Activity activity, int msgRes) {
        show(activity, msgRes, Toast.LENGTH_SHORT);
    }

    public static void showLong(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void showLong(Activity activity, String msg, Object... args) {
        // Fills {0}, {1} and further placeholders, e.g. "{0} opened" with "Door" gives "Door
        // opened".
        msg = MessageFormat.format(msg, args);
        show(activity, msg, Toast.LENGTH_LONG);
    }

    private static void showShort(Activity activity, String msg, Object... args) {
        msg = MessageFormat.format(msg, args);
        show(activity, msg, Toast.LENGTH_SHORT);
    }


    public static void showLong(Activity activity, int msgRes, Object... args) {
        // Only null is checked here; a finishing activity is filtered later by the String show
        // overload.
        if (activity == null) {
            return;
        }
        String msg = activity.getString(msgRes);
        showLong(activity, msg, args);
    }


    public static void showShort(Activity activity, int msgRes, Object... args) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String msg = activity.getString(msgRes);
        showShort(activity, msg, args);
    }
}
