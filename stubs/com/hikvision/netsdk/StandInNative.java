/*
 * Stand-in for the device SDK's native login table access (the stand-in's own JNA view of libhcnetsdk); not the vendor's code.
 */
package com.hikvision.netsdk;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * 读本地库 hcnetsdk 的登录表：用户号对应的设备序列号
 */
interface StandInNative extends Library {

    int NET_DVR_StandInSerialOfUser(int lUserID, byte[] buf, int size);

    int NET_DVR_DeleteOpenEzvizUser(int lUserID);

    int NET_DVR_GetLastError();

    /**
     * 延迟加载；库加载不了时为 null
     */
    class Holder {
        private static StandInNative mLib;
        private static boolean mTried;

        static synchronized StandInNative get() {
            if (!mTried) {
                mTried = true;
                try {
                    mLib = Native.load("hcnetsdk", StandInNative.class);
                } catch (UnsatisfiedLinkError e) {
                    mLib = null;
                }
            }
            return mLib;
        }
    }
}
