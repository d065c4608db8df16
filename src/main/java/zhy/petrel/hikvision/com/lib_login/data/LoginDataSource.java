/*
 * Contract for the login data layer. It covers captcha and platform-info fetches, the login and
 * password-change flows, sending and checking SMS codes, password reset, phone change and the
 * password-level lookup. Calls that end in a login report through LoginCallback, and the rest
 * report through InfoCallback typed with a bean.
 */
package zhy.petrel.hikvision.com.lib_login.data;

import zhy.petrel.hikvision.com.lib_login.data.bean.CaptchaInfo;
import zhy.petrel.hikvision.com.lib_login.data.bean.EmptyParams;
import zhy.petrel.hikvision.com.lib_login.data.bean.PasswordLevel;
import zhy.petrel.hikvision.com.lib_login.data.bean.PlatformInfo;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;

public interface LoginDataSource {

    /**
     * Three outcomes: plain success, a login that needs a password change with an int status, or
     * an error message with two boolean flags for account and password.
     */
    interface LoginCallback {
        void onSuccess();

        void onModifyPassword(int passwordStatus);

        void onError(String error, boolean accountError, boolean passwordError);
    }

    void getCaptcha(InfoCallback<CaptchaInfo> callback);

    void getBeforeLogin(InfoCallback<PlatformInfo> callback);

    void login(final String username, final String password, final String captcha, final LoginCallback loginCallback);

    void updatePwdAndLogin(final String newPassword, final String oldPassword, final String confirmPassword, final LoginCallback callback);

    void setPasswordAndLogin(String newPassword, String confirmPassword, LoginCallback callback);

    /**
     * sendType is a plain int; the SMS_ numbers in Constants have matching names.
     */
    void sendSmsCode(String phone, int sendType, InfoCallback<EmptyParams> callback);

    void checkSmsCode(String phone, String phoneCode, int sendType, InfoCallback<SmsCodeInfo> callback);

    void resetPassword(String confirmPassword, String newPassword, InfoCallback<EmptyParams> callback);

    void changePhone(String userName, String password, String phoneNum, InfoCallback<EmptyParams> callback);

    void getPasswordLevel(InfoCallback<PasswordLevel> callback);
}
