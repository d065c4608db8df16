/*
 * Runs the password screen's network requests through a RemoteLoginDataSource that it creates
 * itself, and forwards each result to the view. Every callback first checks isActive, so replies
 * that arrive after the activity is destroyed are dropped. The two write requests show the loading
 * indicator before calling the data source and hide it again in both their success and error
 * callbacks.
 */
package zhy.petrel.hikvision.com.lib_login.setting;

import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.EmptyParams;
import zhy.petrel.hikvision.com.lib_login.data.bean.PasswordLevel;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

public class PasswordSettingPresenter implements PasswordSettingContract.Presenter {

    private PasswordSettingContract.View mView;
    private LoginDataSource mDataSource;

    public PasswordSettingPresenter(PasswordSettingContract.View view) {
        mDataSource = new RemoteLoginDataSource();
        mView = view;
    }

    @Override
    public void getPasswordLevel() {
        // Runs without the loading indicator. On failure the view gets level 0, which shows the
        // low-strength hint and leaves the threshold at 0.
        mDataSource.getPasswordLevel(new InfoCallback<PasswordLevel>() {
            @Override
            public void onSuccess(PasswordLevel info) {
                if(mView.isActive()) {
                    mView.showPlatformPasswordLevel(info.getPasswordLevel());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if(mView.isActive()) {
                    mView.showPlatformPasswordLevel(0);
                }
            }
        });
    }

    @Override
    public void registerAndLogin(String phoneNum, String password) {
        // Shown before the request so that it covers the whole call; each reply that reaches an
        // active view hides it again.
        mView.setLoadingIndicator(true);
        mDataSource.setPasswordAndLogin(phoneNum, password, new LoginDataSource.LoginCallback() {
            @Override
            public void onSuccess() {
                if(mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.registerSuccess();
                }
            }

            @Override
            public void onError(String description, boolean isChangePassword, boolean isGetNewCode) {
                // Only the description is passed on; the two flags are ignored here.
                if(mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.showError(description);
                }
            }

            @Override
            public void onModifyPassword(int description) {
            }
        });
    }

    @Override
    public void resetPassword(String phoneNum, String password) {
        // Follows the same pattern as registration. Success leads to resetPasswordSuccess, and on
        // error the callback's message is shown.
        mView.setLoadingIndicator(true);
        mDataSource.resetPassword(phoneNum, password, new InfoCallback<EmptyParams>() {
            @Override
            public void onSuccess(EmptyParams info) {
                if(mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    mView.resetPasswordSuccess();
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

}
