/*
 * Startup screen that picks the first destination. With no platform name saved it opens
 * WelcomeActivity. Otherwise it asks a SplashPresenter to try automatic login and routes on the
 * result.
 */
package zhy.petrel.hikvision.com.lib_login.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.BaseActivity;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.platform.WelcomeActivity;

public class SplashActivity extends BaseActivity implements SplashContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if(TextUtils.isEmpty(Config.getIns().getPlatformName())) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            SplashContract.Presenter mPresenter = new SplashPresenter(this);
            mPresenter.autoLogin();
        }
    }

    @Override
    public void loginResult(String description, boolean result) {
        // On success it opens the home route. On any failure it turns off auto login before
        // opening the login screen, so at the next start the presenter skips the stored login.
        if (result) {
            ARouter.getInstance().build("/home/main").navigation();
            finish();
        } else {
            Config.getIns().setAutoLogin(false);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

}
