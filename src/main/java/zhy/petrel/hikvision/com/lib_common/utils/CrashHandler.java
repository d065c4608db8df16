/*
 * Constructing an instance installs it as the process-wide handler for uncaught exceptions and
 * remembers the previous handler. Each crash is logged with the package and thread name, then
 * passed to that previous handler.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.content.Context;
import android.util.Log;

/**
 * Description ：未捕获异常处理，记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Context mContext;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context) {
        mContext = context;
        // Saved before replacement so the previous handler still runs after logging.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, mContext.getPackageName() + " crashed in " + thread.getName(), ex);
        // With no earlier handler the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
