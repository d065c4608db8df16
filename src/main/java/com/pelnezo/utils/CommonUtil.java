/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package com.pelnezo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用方法
 */
public class CommonUtil {

    /**
     * 手机上是否安装了该应用
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info; a NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
