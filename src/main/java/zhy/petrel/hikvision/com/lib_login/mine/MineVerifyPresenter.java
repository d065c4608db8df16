/*
 * Sends phone verification requests to a remote login data source and routes each result back to
 * the view. Every callback first checks isActive, and when the view is gone the result is dropped.
 * Otherwise the loading indicator is hidden, and either the success step runs or errorMsg is
 * shown; errorCode is ignored.
 */
package zhy.petrel.hikvision.com.lib_login.mine;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.EmptyParams;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;

public class MineVerifyPresenter implements MineVerifyContract.Presenter {
    private MineVerifyContract.View mView;
    private LoginDataSource mDataSource;

    public MineVerifyPresenter(MineVerifyContract.View view){
        this.mDataSource = new RemoteLoginDataSource();
        this.mView = view;
    }

    @Override
    public void sendSmsCode(String account, int codeType) {
        // codeType 避免不必要的显示等待
        if (codeType == 104){
            // Only type 104 shows the indicator before sending; the callbacks hide it for every
            // type.
            mView.setLoadingIndicator(true);
        }
        mDataSource.sendSmsCode(account, codeType, new InfoCallback<EmptyParams>() {
            @Override
            public void onSuccess(EmptyParams verifyInfo) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    // Success lets the view start its 60-second resend countdown.
                    mView.changeVerifyCodeButtonStatus();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    mView.showError(errorMsg);
                }
            }
        });
    }

    @Override
    public void checkSmsCodeForInternet(String account, String smsCode, int codeType) {
        // Verification always shows the indicator, and codeType is passed to the data source
        // unchanged.
        mView.setLoadingIndicator(true);
        mDataSource.checkSmsCode(account, smsCode, codeType, new InfoCallback<SmsCodeInfo>() {
            @Override
            public void onSuccess(SmsCodeInfo codeInfo) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    // The returned SmsCodeInfo goes to the view, which picks the next screen by
                    // its flow.
                    mView.checkSmsCodeSuccess(codeInfo);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    mView.showError(errorMsg);
                }
            }
        });
    }

    @Override
    public void changePhone(String phone, String smsCode) {
        mView.setLoadingIndicator(true);
        // The account is identified by the user ID held in Config, paired with the new phone and
        // its code from the screen.
        mDataSource.changePhone(Config.getIns().getUserID(), phone, smsCode, new InfoCallback<EmptyParams>() {
            @Override
            public void onSuccess(EmptyParams changePhoneInfo) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    // On success the view sends the user back to the login route.
                    mView.showChangePhone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView.isActive()){
                    mView.setLoadingIndicator(false);
                    mView.showError(errorMsg);
                }
            }
        });
    }
}
