/*
 * Shows one modal loading dialog with a tip label, kept in a static field shared by all show
 * overloads, cancel and isShowing. The overloads differ in whether they set the tip from a string
 * resource and whether touching outside may dismiss the dialog. While a dialog is visible, further
 * show calls change nothing, including its text and flag.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.R;

public class LoadingUtil {

    private static Dialog dialog;
    /**
     * Sticky: once a show overload with a boolean sets this value, later calls to show(Activity)
     * or show(Activity, int) reuse it because they never reset it.
     */
    private static boolean isCancelable = false;

    /** 显示圈圈 */
    public static void show(Activity context) {
        if (null == dialog || !dialog.isShowing()) {
            cancel();
            // A finishing activity gets no dialog, and the old one has already been cleared by
            // cancel.
            if (!context.isFinishing()) {
                dialog = createLoadingDialog(context, 0);
                dialog.show();
            }
        }
    }

    public static void show(Activity context, int resId) {
        if (null == dialog || !dialog.isShowing()) {
            cancel();
            if (!context.isFinishing()) {
                dialog = createLoadingDialog(context, resId);
                dialog.show();
            }
        }
    }

    public static void show(Activity context,boolean isCanCelable) {
        if (null == dialog || !dialog.isShowing()) {
            cancel();
            if (!context.isFinishing()) {
                LoadingUtil.isCancelable = isCanCelable;
                dialog = createLoadingDialog(context, 0);
                dialog.show();
            }
        }
    }

    public static void show(Activity context, int resId, boolean isCanCelable) {
        if (null == dialog || !dialog.isShowing()) {
            cancel();
            if (!context.isFinishing()) {
                LoadingUtil.isCancelable = isCanCelable;
                dialog = createLoadingDialog(context, resId);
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
        View v = inflater.inflate(R.layout.progress_dialog, null);// 得到加载view
        TextView tipText = (TextView) v.findViewById(R.id.tip_text);
        // 0 keeps the label text defined in the progress_dialog layout. Any other value is read as
        // a string resource id.
        if(tipMsg != 0){
            tipText.setText(context.getString(tipMsg));
        }
        Dialog loadingDialog = new Dialog(context,R.style.ProgressDialogTheme);// 创建自定义样式dialog
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        }
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // The back key always dismisses through setCancelable(true). Touching outside dismisses
        // only when isCancelable is true.
        loadingDialog.setCanceledOnTouchOutside(isCancelable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingDialog.setContentView(v, layoutParams);
        return loadingDialog;

    }
}
