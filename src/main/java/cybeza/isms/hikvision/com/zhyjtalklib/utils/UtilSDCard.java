/*
 * Reports whether external storage is mounted and how many bytes are free on it.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD 卡状态
 */
public class UtilSDCard {

    public static boolean isSDCardUsable() {
        // Only the mounted state counts as usable; a read-only mount does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD 卡剩余空间(字节)
     */
    public static long getSDCardRemainSize() {
        if (!isSDCardUsable()) {
            // Reports 0 when storage is not mounted.
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
