/*
 * Carries the verify screen's two requests, sending a code and checking it, to a remote login data
 * source and routes each result back to the view. Each call shows the loading indicator first.
 * Each callback checks isActive before hiding the indicator, then either advances the view or
 * shows the server message.
 */
package zhy.petrel.hikvision.com.lib_login.verify;

import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.EmptyParams;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

public class PhoneVerifyPresenter implements PhoneVerifyContract.Presenter{

	private PhoneVerifyContract.View mView;
	private LoginDataSource mDataSource;

	public PhoneVerifyPresenter(PhoneVerifyContract.View view) {
		// The data source is always the remote implementation; the view is held for the
		// presenter's lifetime.
		mDataSource = new RemoteLoginDataSource();
		mView = view;
	}

	@Override
	public void sendSmsCode(String phoneNum, int type) {
		mView.setLoadingIndicator(true);
		mDataSource.sendSmsCode(phoneNum, type,
				new InfoCallback<EmptyParams>() {
					@Override
					public void onSuccess(EmptyParams info) {
						// If the view was destroyed in the meantime, the result is dropped and no
						// view method runs.
						if(mView.isActive()){
							mView.setLoadingIndicator(false);
							// Only a successful send starts the countdown, so after a failed send
							// the button stays clickable.
							mView.changeVerifyCodeButtonStatus();
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						if(mView.isActive()) {
							mView.setLoadingIndicator(false);
							mView.showError(message);
						}
					}
				});
	}

	@Override
	public void checkSmsCodeForInternet(String phone, String smsCode, int type) {
		mView.setLoadingIndicator(true);
		mDataSource.checkSmsCode(phone, smsCode, type, new InfoCallback<SmsCodeInfo>() {
			@Override
			public void onSuccess(SmsCodeInfo info) {
				if(mView.isActive()) {
					mView.setLoadingIndicator(false);
					// The info object is passed on as received; the activity checks it for null
					// before reading it.
					mView.checkSmsCodeSuccess(info);
				}
			}
			@Override
			public void onError(int errorCode, String message) {
				if(mView.isActive()){
					mView.setLoadingIndicator(false);
					mView.showError(message);
				}
			}
		});
	}
}
