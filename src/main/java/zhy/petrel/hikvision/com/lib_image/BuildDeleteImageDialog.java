/*
 * Builds, but does not show, a delete confirmation dialog; confirming calls the listener's
 * onDeleteImage, and cancelling only closes it.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 删除图片的确认对话框
 */
public class BuildDeleteImageDialog {

    public static AlertDialog buildDeleteImageDialog(Activity activity, final OnDeleteImageListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.images_delete_confirm)
                .setPositiveButton(R.string.images_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener still gives a working dialog whose confirm button just
                        // closes it.
                        if (listener != null) {
                            listener.onDeleteImage();
                        }
                    }
                })
                .setNegativeButton(R.string.images_cancel, null)
                .create();
    }
}
