/*
 * Stand-in for the EZVIZ cloud SDK's error-code constants; not the vendor's code.
 */
package com.videogo.exception;

/**
 * 云端错误码（只列出本替身会给出的几个）
 */
public class ErrorCode {

    /** 网络异常 */
    public static final int ERROR_WEB_NET_EXCEPTION = 99991;
    /** accessToken 异常或失效 */
    public static final int ERROR_WEB_ACCESS_TOKEN_INVAILD = 110002;
    /** 设备不存在 */
    public static final int ERROR_WEB_DEVICE_NOT_EXIT = 120002;
    /** 验证码错误 */
    public static final int ERROR_WEB_VERIFY_CODE_ERROR = 120010;
    /** 设备已添加到本帐号 */
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN = 120020;
    /** 设备已被其他帐号添加 */
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT = 120022;
    /** 设备不在线 */
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE = 120023;
    /** 数据不存在（消息编号未知） */
    public static final int ERROR_WEB_NO_DATA = 10005;
    /** 参数错误 */
    public static final int ERROR_WEB_PARAM_ERROR = 10001;
    /** SDK 未初始化 */
    public static final int ERROR_SDK_NOT_INIT = 400001;
    /** 对讲失败 */
    public static final int ERROR_INTERCOM_START_FAIL = 5202;

    public ErrorCode() {
    }
}
