/*
 * Decides whether the app can sign in without the user, using the values held by Config, and
 * reports the outcome to the view through loginResult.
 */
package zhy.petrel.hikvision.com.lib_login.splash;

import android.text.TextUtils;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.Utils;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

class SplashPresenter implements SplashContract.Presenter {

    private SplashContract.View mView;
    private LoginDataSource mDataSource;

    SplashPresenter(SplashContract.View view) {
        mDataSource = new RemoteLoginDataSource();
        mView = view;
    }

    @Override
    public void autoLogin() {
        Config infoCache = Config.getIns();
        // The failure paths differ only in the description. Disabled auto login passes an empty
        // string, while a missing server address, phone or password passes null. No request is
        // made in any of these cases.
        if(infoCache.isAutoLogin()) {
            if(TextUtils.isEmpty(infoCache.getServerAddress())) {
                mView.loginResult(null, false);
            } else if(TextUtils.isEmpty(infoCache.getUserPhone()) ||
                    TextUtils.isEmpty(infoCache.getPassword())) {
                mView.loginResult(null, false);
            } else {
                // Logs in with the stored phone and password, with null as the third argument.
                // onModifyPassword turns its resource id into text with Utils.getString, so the
                // view always gets a readable description.
                mDataSource.login(infoCache.getUserPhone(), infoCache.getPassword(), null,
                        new LoginDataSource.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        mView.loginResult(null, true);
                    }

                    @Override
                    public void onError(String description, boolean isChangePassword, boolean getCaptcha) {
                        mView.loginResult(description, false);
                    }

                    @Override
                    public void onModifyPassword(int description) {
                        mView.loginResult(Utils.getString(description), false);
                    }
                });
            }
        } else {
            mView.loginResult("", false);
        }
    }
}
