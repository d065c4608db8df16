/*
 * Mediates between the login view and a RemoteLoginDataSource created in the constructor. start
 * turns off auto-login in Config and gives the view the stored user phone. login shows a loading
 * indicator, calls the data source and maps its three outcomes back to the view. getCaptcha
 * fetches a captcha image string. Every callback first checks isActive, so results that arrive
 * after the view has detached are dropped.
 */
package zhy.petrel.hikvision.com.lib_login.login;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.CaptchaInfo;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View mView;
    private LoginDataSource mDataSource;


    LoginPresenter(LoginContract.View view) {
        mView = view;
        mDataSource = new RemoteLoginDataSource();
    }

    @Override
    public void start() {
        // Reaching the login screen clears the stored auto-login flag.
        Config.getIns().setAutoLogin(false);
        // The view only uses this phone if its field is still empty, so an earlier prefill wins.
        mView.setData(Config.getIns().getUserPhone());
    }

    @Override
    public void login(String phoneNum, String loginPassword, String captcha) {
        mView.setLoadingIndicator(true);
        mDataSource.login(phoneNum, loginPassword, captcha, new LoginDataSource.LoginCallback() {
            @Override
            public void onSuccess() {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.onLoginSuccess();
                }
            }

            @Override
            public void onError(String description, boolean isChangePassword, boolean getCaptcha) {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.showToast(description);
                    // Getting a captcha right after a failed login makes the view reveal its
                    // captcha field. The next attemptLogin will then require a code.
                    if (getCaptcha) {
                        LoginPresenter.this.getCaptcha();
                    }
                }
            }

            @Override
            public void onModifyPassword(int des) {
                if (mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.showDialog(des);
                }
            }
        });
    }

    @Override
    public void getCaptcha() {
        // Unlike login, this call does not show the loading indicator. It is also reached from a
        // tap on the captcha image, which refreshes the image.
        mDataSource.getCaptcha(new InfoCallback<CaptchaInfo>() {

            @Override
            public void onSuccess(CaptchaInfo info) {
                if (mView.isActive()) {
                    mView.showCaptcha(info.getCaptcha());
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                if (mView.isActive()) {
                    mView.showToast(description);
                }
            }
        });

    }
}
