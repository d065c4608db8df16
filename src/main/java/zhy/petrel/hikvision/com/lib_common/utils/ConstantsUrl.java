package zhy.petrel.hikvision.com.lib_common.utils;

import zhy.petrel.hikvision.com.lib_common.data.Config;

public class ConstantsUrl {

    public static boolean ISEXITLOGIN = false;

    public static final class URL {

        public static final String http = "http://";

        public static final String https = "https://";

        /**
         * Declared before the endpoint fields because they copy its value during class
         * initialization. Changing this field later would not alter the strings already built.
         */
        private static String common_msp_path = "%s"+ "/msp/mobile/";

        private static String common_url;

        /**
         * 校验验证码  checkSmsCode
         *
         */
        public static final String checkSmsCode = common_msp_path + "checkSmsCode";

        /**
         *设置密码并且自动登录  installPasswordAndLogin
         *
         */
        public static final String installPasswordAndLogin = common_msp_path + "installPasswordAndLogin";

        /**
         * 登录     loginForC
         *
         */
        public static final String loginForC = common_msp_path + "loginForC";

        /**
         * 二维码     fetchCaptcha
         *
         */
        public static final String fetchCaptcha = common_msp_path + "fetchCaptcha";

        /**
         *密码级别     fetchPasswordLevel
         *
         */
        public static final String fetchPasswordLevel = common_msp_path + "fetchPasswordLevel";

        /**
         * 更改密码等级并登陆     updatePwdAndLoginForC
         *
         */
        public static final String updatePwdAndLoginForC = common_msp_path + "updatePwdAndLoginForC";

        /**
         * 设置密码     installPassword
         *
         */
        public static final String installPassword = common_msp_path + "installPassword";

        /**
         *  sendSmsCode 发给验证码
         *
         */
        public static final String sendSmsCode = common_msp_path + "sendSmsCode";


        /**改变账号手机
        * changePhone
        * */
        public static final String changePhone = common_msp_path + "changePhone";

        /** 设置用户信息
         * uploadHeadPic*/
        public static final String uploadHeadPic = common_msp_path + "uploadHeadPic";
        public static final String getDoorPhoneList = common_msp_path + "getDoorPhoneList";
        public static final String getInnerPhoneList = common_msp_path + "getInnerPhoneList";
        public static final String getDynamicQrCodeForOwner = common_msp_path + "getDynamicQrCodeForOwner";
        public static final String getFaceInfo = common_msp_path + "getFaceInfo";
        public static final String collectFaceInfo = common_msp_path + "collectFaceInfo";
        public static final String getHistoryNotices = common_msp_path + "getHistoryNotices";
        public static final String sendDeviceInfoForC = common_msp_path + "sendDeviceInfoForC";
        public static final String removeDeviceInfoForC = common_msp_path + "removeDeviceInfoForC";
        public static final String getEzvizInfo = common_msp_path + "getEzvizInfo";
        /**
         * 注销      logoutForC
         *
         */
        public static final String logoutForC = common_msp_path + "logoutForC";

        /**
         *    获取图片
         */
        public static final String getPic = common_msp_path + "getPic";
        public static final String beforeLoginForC = common_msp_path + "beforeLoginForC";

        /***
         获取功能按钮的url
         getFunctionUrl
         */
        public static final String getFunctionUrl = common_msp_path + "getFunctionUrl";

        public static String getCommon_url() {

            try {
                // A stored non-empty base wins. Otherwise Config.getIns().getServerAdd() supplies
                // it, and any exception there results in null.
                if (!StringUtils.isEmpty(common_url)) {
                    return common_url;
                }
                return Config.getIns().getServerAdd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        public static void setCommon_url(String ip, String port) {
            URL.common_url = ip == null || port == null ? null : https + ip + ":" + port;
        }
    }


    /**
     * A full fixed URL with no placeholder, unlike URL.beforeLoginForC, so it is used as is and
     * does not follow the configured server.
     */
    public static final String beforeLoginForC =  "https://203.0.113.11:443/msp/mobile/beforeLoginForC";

}
