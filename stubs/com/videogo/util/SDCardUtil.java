/*
 * Stand-in for the EZVIZ cloud SDK's storage helper; not the vendor's code.
 */
package com.videogo.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储状态与剩余空间
 */
public class SDCardUtil {

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return 外部存储剩余字节数，不可用时为 0
     */
    public static long getSDCardRemainSize() {
        if (!isSDCardUseable()) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
