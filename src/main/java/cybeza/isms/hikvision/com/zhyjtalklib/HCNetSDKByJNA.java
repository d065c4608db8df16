/*
 * Declares the hcnetsdk functions and structures used to log in to a device through the cloud
 * service and log out again. A caller fills NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO and writes it to
 * native memory. It passes that pointer, with a NET_DVR_DEVICEINFO_V40 pointer, to
 * NET_DVR_CreateOpenEzvizUser. The returned user id later goes to NET_DVR_DeleteOpenEzvizUser. JNA
 * lays out each structure in the order given by its FieldOrder annotation.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * 本地库 hcnetsdk 的 JNA 映射（只含用到的函数），经 {@link HCNetSDKJNAInstance} 加载。
 * 结构体的字段顺序与长度必须和本地库的定义一致。
 */
public interface HCNetSDKByJNA extends Library {

    /**
     * 通过云端登录设备
     * @param pLoginInfo NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO（先 write()）
     * @param pDeviceInfo NET_DVR_DEVICEINFO_V40，由本地库填写
     * @return 用户号，负数表示失败（见 {@link #NET_DVR_GetLastError()}）
     */
    int NET_DVR_CreateOpenEzvizUser(Pointer pLoginInfo, Pointer pDeviceInfo);

    /**
     * 注销云端登录
     * @param lUserID NET_DVR_CreateOpenEzvizUser 返回的用户号
     */
    boolean NET_DVR_DeleteOpenEzvizUser(int lUserID);

    /**
     * Returns the error code of the last failed call, so read it right after a negative login
     * result.
     */
    int NET_DVR_GetLastError();

    /**
     * 云端登录参数，字符串为以 0 结尾的 UTF-8
     */
    @Structure.FieldOrder({"sEzvizServerAddress", "wPort", "sUrl", "sAccessToken", "sDeviceID", "sClientType",
            "sFeatureCode", "sOsVersion", "sNetType", "sSdkVersion", "sAppID"})
    class NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO extends Structure {
        /** 云端服务器 IP */
        public byte[] sEzvizServerAddress = new byte[129];
        // Mapped as a 16-bit short to match the two-byte port in the native layout.
        public short wPort;
        public byte[] sUrl = new byte[384];
        // Each string array has a fixed size and needs its terminating zero, so sAccessToken holds
        // at most 255 bytes of UTF-8 and sDeviceID at most 63.
        public byte[] sAccessToken = new byte[256];
        /** 设备序列号 */
        public byte[] sDeviceID = new byte[64];
        public byte[] sClientType = new byte[64];
        public byte[] sFeatureCode = new byte[129];
        public byte[] sOsVersion = new byte[64];
        public byte[] sNetType = new byte[64];
        public byte[] sSdkVersion = new byte[64];
        public byte[] sAppID = new byte[64];

        public NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO() {
            super();
        }
    }

    /**
     * 登录后设备信息
     */
    @Structure.FieldOrder({"sSerialNumber", "byChanNum", "byStartChan", "byRes"})
    class NET_DVR_DEVICEINFO_V40 extends Structure {
        // Filled in by the native library after login; the arrays are allocated here so JNA knows
        // their sizes.
        public byte[] sSerialNumber = new byte[48];
        public byte byChanNum;
        public byte byStartChan;
        // Reserved bytes that keep the structure at 48 + 1 + 1 + 254 = 304 bytes.
        public byte[] byRes = new byte[254];

        public NET_DVR_DEVICEINFO_V40() {
            super();
        }
    }
}
