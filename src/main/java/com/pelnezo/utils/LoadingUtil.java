/*
 * Keeps at most one loading dialog at a time in a static Dialog field, which the show overloads,
 * cancel and isShowing all share. A show call does nothing while a dialog is visible. Otherwise it
 * cancels any stale reference and, unless the activity is finishing, builds and shows a new dialog
 * from the progress_dialog layout. The static isCancelable flag is written only by the overloads
 * that take a boolean, so the other overloads reuse whatever value was set last.
 */
package com.pelnezo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnezo.park.R;

public class LoadingUtil {
    private static Dialog dialog;
    /**
     * This flag only decides whether touching outside the dialog dismisses it; setCancelable(true)
     * always lets the back key cancel it.
     */
    private static boolean isCancelable = false;

    public static void show(Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            // A dialog dismissed by the back key is still referenced here while not showing, so it
            // is cancelled and dropped before a new one is made.
            cancel();
            // For a finishing activity no dialog is created, and the field stays null after the
            // cancel above.
            if (!activity.isFinishing()) {
                dialog = createLoadingDialog(activity, 0);
                dialog.show();
            }
        }
    }

    public static void show(Activity activity, int msgId) {
        if (dialog == null || !dialog.isShowing()) {
            cancel();
            if (!activity.isFinishing()) {
                dialog = createLoadingDialog(activity, msgId);
                dialog.show();
            }
        }
    }

    public static void show(Activity activity, boolean isCancelable) {
        if (dialog == null || !dialog.isShowing()) {
            cancel();
            if (!activity.isFinishing()) {
                LoadingUtil.isCancelable = isCancelable;
                dialog = createLoadingDialog(activity, 0);
                dialog.show();
            }
        }
    }

    public static void show(Activity activity, int msgId, boolean isCancelable) {
        if (dialog == null || !dialog.isShowing()) {
            cancel();
            if (!activity.isFinishing()) {
                LoadingUtil.isCancelable = isCancelable;
                dialog = createLoadingDialog(activity, msgId);
                dialog.show();
            }
        }
    }

    public static void cancel() {
        if (dialog != null) {
            dialog.cancel();
            // Clearing the reference makes isShowing return false and lets the next show call
            // build a fresh dialog.
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private static Dialog createLoadingDialog(Activity activity, int msgId) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.progress_dialog, null);
        TextView tipView = (TextView) v.findViewById(R.id.tip_text);
        // A msgId of 0 means "no message" and keeps whatever text the layout defines.
        if (msgId != 0) {
            tipView.setText(activity.getString(msgId));
        }

        Dialog loadingDialog = new Dialog(activity, R.style.ProgressDialogTheme);
        if (loadingDialog.getWindow() != null) {
            // A ColorDrawable built with no color is transparent, so only the inflated layout is
            // visible, not the theme's window background.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        }
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(isCancelable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingDialog.setContentView(v, params);
        return loadingDialog;
    }
}
