/*
 * Interfaces linking the phone verification screen and its presenter: the presenter takes requests
 * and reports results, errors and loading state through the view, whose isActive gates every
 * callback.
 */
package zhy.petrel.hikvision.com.lib_login.mine;

import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;

public class MineVerifyContract {
    interface View{
        void checkSmsCodeSuccess(SmsCodeInfo smsCodeInfo);
        void changeVerifyCodeButtonStatus();
        void showError(String errorMsg);
        void showChangePhone();
        void setLoadingIndicator(boolean active);
        boolean isActive();
    }

    interface Presenter{
        void sendSmsCode(String phone, int codeType);
        void checkSmsCodeForInternet(String phone, String smsCode, int codeType);
        void changePhone(String phone, String smsCode);
    }
}
