/*
 * Shows a single modal spinner dialog without text, kept in one static field so later calls from
 * anywhere can check or dismiss it. show does nothing while a dialog is already visible, and
 * cancel both dismisses the dialog and forgets it.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import zhy.petrel.hikvision.com.lib_common.R;

public class LoadView {

    /**
     * Holds the Activity-bound dialog between show and cancel. Calling cancel before that activity
     * goes away releases the reference.
     */
    private static Dialog dialog;
    private static boolean isCancelable = false;

    /** 显示圈圈 */
    public static void show(Activity context) {
        if (null == dialog || !dialog.isShowing()) {
            // Clears a dialog that exists but is no longer showing before a new one replaces it.
            cancel();
            if (!context.isFinishing()) {
                dialog = createLoadingDialog(context, 0);
                dialog.show();
            }
        }
    }

    /** 取消圈圈 */
    public static void cancel() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }

    }
    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
    private static Dialog createLoadingDialog(Activity context,int tipMsg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress_no_txt_dialog, null);
        Dialog loadingDialog = new Dialog(context, R.style.ProgressDialogTheme);// 创建自定义样式dialog
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        }
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // isCancelable stays false in this class, so touching outside does not dismiss the dialog.
        // The back key still does, through setCancelable(true).
        loadingDialog.setCanceledOnTouchOutside(isCancelable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingDialog.setContentView(v, layoutParams);
        return loadingDialog;

    }
}
