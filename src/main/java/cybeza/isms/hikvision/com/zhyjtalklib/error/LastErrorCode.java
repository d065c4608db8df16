/*
 * Holds the numeric error codes used across the library, grouped into bands by value. The bands
 * are 5200s for intercom, 5300s for playback, 5500s for recording and 5600s for network and
 * protocol. 8000 and 340000 serve as bases that ErrorsManager adds to raw play library and RTSP
 * codes, and the five- to seven-digit codes belong to the web interface. The constants carry no
 * behaviour; ErrorsManager.getErrorString switches on a subset of them to pick a message. Several
 * names share one value, so a code alone cannot tell those names apart.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.error;

/**
 * @description 错误码简化类，书写代码时只需要引用此类即可
 */
public class LastErrorCode {
    /**
     * Shares 0 with ERROR_ACCESSTOKEN_ISNULL and with what getLastError returns when nothing was
     * set on the thread, so a 0 can mean any of the three.
     */
    public static final int ERROR_DEFALT = 0;//其他错误或者未知错误
    public static final int ERROR_ACCESSTOKEN_ISNULL = 0;//accessToken为空

    public static final int ERROR_PROTOCOL_FORMAT_ERROR = 5601;//协议格式错误 协议配置错误
    public static final int ERROR_APPLICATION_PASSWORD_WRONG = 5602;//服务器用户密码不正确
    public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 5603;
    public static final int ERROR_UNKNOW = -1;//未知的错误
    //设备不在线
    public static final int ERROR_DEVICE_OFFLINE = 5609;
    //    获取网络数据失败
    public static final int ERROR_GET_NET_DATA_FAIL = 5609;
    public static final int ERROR_UNSUPPORT_CODE = 5608;
    public static final int ERROR_CONSECUTION_ERROR = 5607;
    public final static int ERROR_PARAMETER_ERROR = 5606;
    public static final int ERROR_MALLOC_ERROR = 5605;
    public static final int ERROR_OS_ERROR = 5604;
    public static final int ERROR_NETWORK_NOT_REACHABLE = 5600;

    public static final int ERROR_INTERCOM_START_FAIL = 5202;
    public static final int ERROR_INTERCOM_OCCUPY = 5201;
    public static final int ERROR_INTERCOM_EXCEPTION = 5200;
    public static final int ERROR_INTERCOM_AUDIO_ERROR = 5203;

    //播放库错误码基数
    public static final int ERRIR_PLAYSDK_BASE_ERROR = 8000;

    //云平台接口的相关定义
    //动态码不匹配
    public static final int ERROR_VERIFY_CODE_ERROR = 101011;

    /**
     * Base for RTSP codes, to which setLastErrorRTSP adds the raw code. A raw 410 lands on 340410,
     * the value of ERROR_RTSP_DEVICE_CONNECTION_LIMIT below.
     */
    public static final int ERROR_RTSP_BASE_ERROR = 340000;

    public static final int ERROR_CAS_PLAYBACK_NO_FILE_MATCHED = 380067;
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_FOUND = 380070;
    public static final int ERROR_PLAYBACK_EXCEPTION = 5301;
    public static final int ERROR_PLAY_EXCEPTION = 5302;
    //    RTSP设备连接数超限
    public static final int ERROR_RTSP_DEVICE_CONNECTION_LIMIT = 340410;
    /**
     * Lowest value of the playback band. getErrorString gives it the no-recording message, while
     * 5301 and 5302 share the playback exception message.
     */
    public static final int ERROR_NO_RECORD_FILE = 5300;

    public static final int ERROR_NET_WORK = 120006;

    /**
     * 手机号短信发送次数超限
     */
    public static final int ERROR_SMS_TO_MUCH = 101041;

    public static final int RENAME_DEVICE_ERROR = 120018;
    /**
     * In the recording band, 5500 and 5501 have their own messages and 5502 falls through to the
     * generic code text.
     */
    public static final int ERROR_RECORD_START = 5500;
    public static final int ERROR_RECORD_FULL = 5501;
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;
    //帐号已注销/被删除/被禁用
    public static final int ERROR_Unbound_EZAccount = 10011;

    // 以下是公用部分所用到的错误码

    //同一局域网下设备已挂载到当前帐号（需要使用验证码添加设备）
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN = 120020;
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE_120007 = 120007;
    //广域网下设备已挂载到当前帐号（需要使用验证码添加设备）
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN_120017 = 120017;
    //设备没有连接到同一局域网或广域网（设备服务器报获取不到设备流服务器）
    public static final int ERROR_DEVICE_ONLINE_NOT_ADD = 120021;
    //说明：同一局域网下设备已挂载到其他帐号（通常提示闪烁报警联系他人）
    public static final int ERROR_WEB_DEVICE_OFFLINE_ADD_OTHER_ACCOUNT = 120024;
    //同一局域网下设备已挂载到当前帐号（已投入使用）
    public static final int ERROR_WEB_DEVICE_OFFLINE_ADD_OWN_AGAIN = 120029;

    /**
     * getErrorString maps 99999 to the server-error message. It maps 99991 to the same
     * not-reachable message as ERROR_NETWORK_NOT_REACHABLE.
     */
    public static final int ERROR_WEB_SERVER_EXCEPTION = 99999;
    public static final int ERROR_WEB_NET_EXCEPTION = 99991;
    public static final int ERROR_WEB_DEVICE_FORMAT = 120016;
    public static final int ERROR_WEB_USERNAME_ERROR = 101013;
    //    很可能是用户名的长度不够10，
    public static final int ERROR_WEB_USERNAME_ILLEGAL = 101001;
    //    密码非法
    public static final int ERROR_WEB_PASSWORD_ILLEGAL = 101003;
    //用户已存在
    public static final int ERROR_WEB_USERNAME_MAIL_ERROR = 1010132;
    //手机号码已存在
    public static final int ERROR_WEB_USERNAME_PHONE_ERROR = 1010131;

    public static final int ERROR_WEB_PASSWORD_ERROR = 101014;
    public static final int ERROR_WEB_USER_LOCKED = 101015;
    /**
     * 102007 is also ERROR_WEB_DEVICE_SN_ERROR, declared at the end of the class. getErrorString
     * lists only that name, so this code shows the scan-error message.
     */
    public static final int ERROR_WEB_SN_IllEGAL_102007 = 102007;

    /**
     * Names ending in a number repeat their own value. Of the three "not online" codes, only
     * 120023 has a message in getErrorString, so 120007 and 400901 show the generic code text.
     */
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE = 120023;
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE_400901 = 400901;
    public static final int ERROR_WEB_DEVICE_ADD_BY_OTHER = 120013;
    public static final int ERROR_WEB_WIFI_CONNECT = 120012;
    public static final int ERROR_WEB_DEVICE_RESONPSE = 120008;
    public static final int ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR = 105043;


    /**
     * Both 110003 and 110002 show the same invalid-token message, while 110012 has none and gets
     * the generic text.
     */
    public static final int ERROR_WEB_ACCESS_TOKEN_EXPIRE = 110003;
    public static final int ERROR_WEB_ACCESS_TOKEN_INVAILD = 110002;
    public static final int ERROR_WEB_ACCESS_TOKEN_REPLAY = 110012;

    //未知设备
    public static final int ERROR_WEB_DEVICE_UNKNOW = 1001;
    //网络异常
    public static final int ERROR_WEB_NETWORK_EXCEPTION = 10000;
    //需添加的设备没有连接到同一局域网或广域网（设备服务器报获取不到设备流服务器）  也表示：输入的设备序列号不存在
    public static final int ERROR_WEB_SN_IllEGAL_120014 = 120014;
    //说明：输入的设备序列号不存在
    public static final int ERROR_WEB_DEVICE_NOT_EXIT = 120002;
    //    验证码错误
    public static final int ERROR_WEB_VERIFY_CODE_ERROR = 120010;
    public static final int ERROR_WEB_DEVICE_NO_DATA = 10005;
    //    无外网IP的无法添加（设备服务器获取不到外网IP）
    public static final int ERROR_NOT_INDOOR = 20002;
    //同一局域网下设备已挂载到其他帐号（需要使用验证码添加设备）
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT = 120022;
    //    摄像机已经被添加
    public static final int ERROR_WEB_CAMERA_ADDED_MORE = 102002;
    //    摄像机不存在
    public static final int ERROR_WEB_CAMERA_NOTEXIT = 102001;
    //    序列号错误
    public static final int ERROR_WEB_DEVICE_SN_ERROR = 102007;
}
