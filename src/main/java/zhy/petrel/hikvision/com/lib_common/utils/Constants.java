/*
 * Holds string and int constants: server endpoint templates under URL, broadcast action names
 * under BroadcastAction, and groups of request, VIP, title, gender, operation and status codes.
 * The URL templates carry "%s:%s" placeholders for host and port, so they must be formatted before
 * use. getCommon_url returns the base server address, preferring a value stored by one of the
 * setCommon_url overloads over the one from Config. BroadcastAction prefixes most action names
 * with the app's package name, which it reads from BaseAplication when the class is first loaded.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.text.TextUtils;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;

public class Constants {
    public static final String https = "https://";

    private static final String common_msp_path = https + "%s:%s/msp/mobile/";

    public static final class URL {

        public static final String http = "http://";

        public static final String https = "https://";

        private static final String common_msp_path = https + "%s:%s/msp/mobile/";

        public static final String LOGIN_ADDRESS = common_msp_path + "loginForC";
        public static final String SET_ACCOUNT_INFO_ADDRESS = common_msp_path + "setAccountInfo";
        /**
         * A complete URL with no placeholders, unlike the templates around it, so it does not
         * follow the configured server.
         */
        public static final String EZACCOUT_LOGIN_ADDRESS = "https://203.0.113.10:8890/msp/mobile/getAccessToken";
        public static final String CAPTCHA_REQ_ADDRESS = common_msp_path + "getCaptcha";
        public static final String CAPTCHA_VERIFY_ADDRESS = common_msp_path + "getRegistrationInfo";
        public static final String getPic = common_msp_path + "getPic";
        //更改密码等级
        public static final String UPDATEPWDANDLOGIN = common_msp_path + "updatePwdAndLoginForC";
        /**
         * Resolves to the same endpoint path as UPDATEPWDANDLOGIN.
         */
        public static final String UPDATEPWDANDLOGINFORC = common_msp_path + "updatePwdAndLoginForC";
        public static final String FETCHPASSWORDLEVEL = common_msp_path + "fetchPasswordLevel";
        //改变二维码
        public static final String FETCHCAPTCHA = common_msp_path + "fetchCaptcha";
        public static final String LOGOUT_ADDRESS = common_msp_path + "logoutForC";

        public static final String modifyPassword = common_msp_path + "updatePwdForC";

        public static final String getHistoryVisitor = common_msp_path + "getHistoryVisitor";
        public static final String getVisitorList = common_msp_path + "getVisitorList";
        public static final String getVisitorListWithDynamicQrCode = common_msp_path + "getVisitorListWithDynamicQrCode";

        public static final String visitorAppoint = common_msp_path + "visitorAppoint";
        public static final String cancelVisitorAppoint = common_msp_path + "cancelVisitorAppoint";
        public static final String queryWxpayOrder = common_msp_path + "queryWxpayOrder";
        public static final String getIdentityList = common_msp_path + "getIdentityList";
        public static final String visitorAppointForDynamicQrCode = common_msp_path + "visitorAppointForDynamicQrCode";

        /**
         * Uses %d for the port, as common_push_path does, so the port must be passed as an
         * integer. A String there makes String.format throw IllegalFormatConversionException.
         */
        private static String common_mag_path = "%s:%d/mag/";

        public static String common_push_path = https + "%s:%d/sys.do";

        private static String common_url;

        public static String getCommon_url() {
            try {
                // A stored non-empty value wins. Setting it to null or "" makes the method fall
                // back to Config's server address, and any exception from Config yields null.
                if (!TextUtils.isEmpty(common_url)) {
                    return common_url;
                }
                return Config.getIns().getServerAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static void setCommon_url(String common_url) {
            URL.common_url = common_url;
        }

        public static void setCommon_url(String ip, String port) {
            URL.common_url = https + ip + ":" + port;
        }

        public static void setCommon_url(String deal,String ip, String port) {
            // deal is used verbatim as the scheme prefix, so it must include "://", as the http
            // and https constants do.
            URL.common_url = deal + ip + ":" + port;
        }
    }
    public static class BroadcastAction {
        /** 视频码流类型刷新 */
        public static final String stream_type_refresh;
        /** 通话状态刷新广播 */
        public static final String phone_state;
        /** 刷新未读消息广播 */
        public static final String msg_unread_refresh;
        /** 刷新Mine页面头像信息 */
        public static final String refresh_mine_icon = "refresh_mine_icon";
        /** 刷新预览云台控制按钮是否可用 */
        public static final String live_toolbar_enable;
        /** 刷新预览云台控制按钮是否可用 */
        public static final String live_toolbar_unable;
        /** 刷新回放云台控制按钮是否可用 */
        public static final String playback_toolbar_enable;
        /** 刷新回放云台控制按钮是否可用 */
        public static final String playback_toolbar_unable;

        /**
         * These three values carry no package prefix, and the text of hung_up_status differs from
         * its name. Senders and receivers should both use the constant rather than a typed string.
         */
        public static final String refresh_face_url = "refresh_face_url";
        public static final String hung_up_status = "huang_up_status";

        /**
         * Evaluated once, at class load, so BaseAplication.getIns() must already be available when
         * any BroadcastAction member is first touched. It is declared above the static block
         * because the block reads it and Java runs static initializers in textual order.
         */
        public static final String package_name = BaseAplication.getIns().getPackageName() + ".";
        static {

            stream_type_refresh = package_name + "stream_type_refresh";
            phone_state = package_name + "phone_state";
            msg_unread_refresh = package_name + "msg_unred_refresh";
            live_toolbar_enable = package_name + "live_toolbar_enable";
            live_toolbar_unable = package_name + "live_toolbar_unable";
            playback_toolbar_enable = package_name + "playback_toolbar_enable";
            playback_toolbar_unable = package_name + "playback_toolbar_unable";
        }
    }
    public interface AppointRequestCode {
        /** 修改预约信息 */
        int MODITY_APPOINT_INFO = 0x385;
    }
    public interface AppointmentVip {
        String NOT_VIP = "0";
        String IS_VIP = "1";
    }
    public interface AppointmentInfoTitle {
        String KEY = "AppointmentInfoTitleKey";

        int APPOINTMENT_SUCCESS = 1;
        int APPOINTMENT_INFO = 2;
    }

    public interface AppointmentGender {
        String GENDER_FEMALE = "2";
        String GENDER_MALE = "1";
    }
    /**
     * 用于访客登记类型
     */
    public interface AppointmentOperateType {
        String KEY = "AppointmentOperateType";
        int OPERATE_TYPE_APPOINT = 0;
        int OPERATE_TYPE_MODIFY = 1;
        int OPERATE_TYPE_CANCEL = 2;
    }
    public interface AppointVisitorStatus {
        String NOT_REGIST = "1";
        String VISITING = "2";
        String EXPIRE = "3";
        String OVERTIME = "4";
    }
    /**
     * 访客预约参数
     */
    public static final String APPOINT_INFO_KEY = "APPOINT_INFO_KEY";
}
