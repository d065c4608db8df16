/*
 * Pairs the view callbacks the verify screen implements with the two requests its presenter
 * serves; isActive lets the presenter skip updates after destruction.
 */
package zhy.petrel.hikvision.com.lib_login.verify;

import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;

public interface PhoneVerifyContract {
	interface View {
		void showError(String desc);

		void setLoadingIndicator(boolean active);

		void changeVerifyCodeButtonStatus();

		void checkSmsCodeSuccess(SmsCodeInfo info);

		boolean isActive();
	}

	interface Presenter {
		void sendSmsCode(String phoneNum, int type);

		void checkSmsCodeForInternet(String phone, String smsCode, int type);
	}
}
