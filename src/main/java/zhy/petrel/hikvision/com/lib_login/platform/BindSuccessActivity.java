/*
 * Shown after a successful bind: it fetches the platform info again to display the platform name,
 * then leads to registration (PhoneVerifyActivity with the register view type) or to
 * LoginActivity. Both of those buttons finish this page. Tapping the displayed name opens
 * PlatformInfoActivity, leaving this page on the stack.
 */
package zhy.petrel.hikvision.com.lib_login.platform;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_login.BaseActivity;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.data.InfoCallback;
import zhy.petrel.hikvision.com.lib_login.data.LoginDataSource;
import zhy.petrel.hikvision.com.lib_login.data.bean.PlatformInfo;
import zhy.petrel.hikvision.com.lib_login.data.source.RemoteLoginDataSource;
import zhy.petrel.hikvision.com.lib_login.login.LoginActivity;
import zhy.petrel.hikvision.com.lib_login.verify.PhoneVerifyActivity;

/**
 * (绑定成功页)
 *
 * @Description shows the bound platform and leads to the register or login page.
 */
public class BindSuccessActivity extends BaseActivity {

    private LoginDataSource mDataSource;
    private TextView mPlatformNameText;

    //The first step: Platform bound successfully.
    //The second step: Redirect the register page or login page.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_bind_success);
        // The name view stays empty until getPlatformInfo succeeds, and the tap handler below
        // relies on that to ignore taps.
        mPlatformNameText = (TextView) findViewById(R.id.login_platform_name);

        findViewById(R.id.login_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindSuccessActivity.this, PhoneVerifyActivity.class);
                intent.putExtra("intent_register_or_find_password", Constants.VIEW_TYPE_REGISTER);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.login_direct_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindSuccessActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mPlatformNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info page only after a name has been loaded, since a failed or pending
                // request leaves the text empty.
                if (!TextUtils.isEmpty(mPlatformNameText.getText())) {
                    Intent intent = new Intent(BindSuccessActivity.this, PlatformInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        mDataSource = new RemoteLoginDataSource();
        // The data source must be created before this call, because getPlatformInfo uses it
        // without a null check.
        getPlatformInfo();
    }

    private void getPlatformInfo() {
        mDataSource.getBeforeLogin(new InfoCallback<PlatformInfo>() {
            @Override
            public void onSuccess(PlatformInfo info) {
                // With an empty name the view is left unchanged and Config keeps its earlier name
                // and version.
                if (!TextUtils.isEmpty(info.getPlatformName())) {
                    mPlatformNameText.setText(info.getPlatformName());
                    mPlatformNameText.setVisibility(View.VISIBLE);
                    // Slides the name in from the left; the true argument selects the left side.
                    mPlatformNameText.startAnimation(AnimationUtils.makeInAnimation(BindSuccessActivity.this, true));
                    Config.getIns().setPlatformName(info.getPlatformName());
                    Config.getIns().setBaseVersion(info.getPlatformVersion());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // INVISIBLE hides the name but keeps its layout space, so the buttons do not
                // shift.
                mPlatformNameText.setVisibility(View.INVISIBLE);
                Snackbar.make(mPlatformNameText, getString(R.string.login_platform_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
