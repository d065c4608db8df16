/*
 * Lazily loads the native hcnetsdk library through JNA, binds it to HCNetSDKByJNA, and reuses that
 * binding afterwards.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import com.sun.jna.Native;

/**
 * 通过 JNA 加载 hcnetsdk 后的调用关联单例类.
 *
 */

public enum HCNetSDKJNAInstance {
    CLASS;

    private static HCNetSDKByJNA netSdk = null;

    public static HCNetSDKByJNA getInstance() {
        if (netSdk == null) netSdk = Native.loadLibrary("hcnetsdk", HCNetSDKByJNA.class);
        return netSdk;
    }
}
