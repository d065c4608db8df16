/*
 * Collects and confirms a new password, then either registers the account and logs in or resets a
 * forgotten password, depending on an int extra in the launching intent. On creation it reads the
 * extras, binds the views and asks the presenter for the platform's required password level. The
 * reply arrives in showPlatformPasswordLevel, which stores the threshold that attemptLogin later
 * checks. The presenter reports back through the View callbacks and checks isActive first, so
 * mActive must track whether the activity can still take updates. Both success paths end by
 * calling finishAllActivity on the application object.
 */
package zhy.petrel.hikvision.com.lib_login.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.ClearEditText;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.platform.RegisterSuccessActivity;

public class PasswordSettingActivity extends BaseActivity implements PasswordSettingContract.View {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Chooses register or reset mode. It is read once in onCreate and then used both in initView
     * for the texts and in attemptLogin for the request.
     */
    private int mViewTypeKey;
    /**
     * Phone number from the intent, stays null if the extra is absent. It is sent with the new
     * password and is also passed to the strength check.
     */
    private String mUserPhone;
    private String mOwnerAddress;
    private String mOwnerName;

    private TextView mActionBarTitle;
    private ImageButton mBackButton;
    private TextView mFirstHintText;
    private TextView mSecondHintText;
    private TextView mPasswordHintText;
    /**
     * Minimum strength the new password must reach. It stays 0 until showPlatformPasswordLevel
     * runs, and is set to 0 again if the level request fails.
     */
    private int mPasswordLevel = 0;
    private ClearEditText mPasswordEdit;
    private ClearEditText mConfirmPasswordEdit;
    private Button mNextStepButton;

    /**
     * True from initView until onDestroy; the presenter's callbacks do nothing while it is false.
     */
    private boolean mActive;
    private PasswordSettingContract.Presenter mPresenter;

    /**
     * On any message, opens the home screen through the router and finishes every activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ARouter.getInstance().build("/home/main").navigation();
            BaseAplication.getInstance().finishAllActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_password_setting);

        if(getIntent() != null) {
            // Without this extra the screen falls back to find-password mode; the string extras
            // stay null when absent.
            mViewTypeKey = getIntent().getIntExtra("intent_register_or_find_password", Constants.VIEW_TYPE_FIND_PASSWORD);
            mOwnerAddress = getIntent().getStringExtra("intent_owner_address");
            mOwnerName = getIntent().getStringExtra("intent_owner_name");
            mUserPhone = getIntent().getStringExtra("intent_user_phone");
        }

        // Views are bound before the presenter starts, because the level reply writes into
        // mPasswordHintText.
        initView();
        mPresenter = new PasswordSettingPresenter(this);
        mPresenter.getPasswordLevel();
    }

    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.login_arrow_back_button);
        mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        mFirstHintText = (TextView) findViewById(R.id.first_hint_text);
        mSecondHintText = (TextView) findViewById(R.id.second_hint_text);
        mPasswordHintText = (TextView) findViewById(R.id.set_password_hint_text);
        mPasswordEdit = (ClearEditText) findViewById(R.id.password_edit);
        mConfirmPasswordEdit = (ClearEditText) findViewById(R.id.confirm_password_edit);
        mNextStepButton = (Button) findViewById(R.id.next_step_button);

        // 101: register a new account, 102: reset a forgotten password
        if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER) {
            // Register mode shows the owner's address and name taken from the intent. A mode that
            // matches neither constant leaves the layout's default texts and button label.
            mFirstHintText.setText(mOwnerAddress);
            mSecondHintText.setText(mOwnerName);
            mNextStepButton.setText(R.string.login_next_step);
        } else if (mViewTypeKey == Constants.VIEW_TYPE_FIND_PASSWORD) {
            mFirstHintText.setText(R.string.login_phone_is_verification);
            mSecondHintText.setText(R.string.login_reset_your_login_password);
            mNextStepButton.setText(R.string.login_commit);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActive = false;
    }

    /**
     * Validates both fields and sends at most one request. The checks run in order and stop at the
     * first failure, which sets an error on that field and focuses it. Example: with a platform
     * level of 2, a password whose computed level is 1 is rejected even when both fields match.
     */
    private void attemptLogin() {
        // Clears errors left from the previous attempt so that only the current failure is shown.
        mPasswordEdit.setError(null);
        mConfirmPasswordEdit.setError(null);

        // Surrounding spaces are trimmed, so a spaces-only entry counts as empty and the password
        // sent has no leading or trailing spaces.
        String password = mPasswordEdit.getText().toString().trim();
        String confirmPassword = mConfirmPasswordEdit.getText().toString().trim();

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordEdit.setError(getResources().getString(R.string.login_password_empty));
            mPasswordEdit.requestFocus();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            mConfirmPasswordEdit.setError(getResources().getString(R.string.login_please_again_input_password));
            mConfirmPasswordEdit.requestFocus();
        } else if (!TextUtils.equals(password, confirmPassword)) {
            mConfirmPasswordEdit.setError(getResources().getString(R.string.login_twice_password_not_same));
            mConfirmPasswordEdit.requestFocus();
        } else if(PasswordLevelUtil.getIns().computePwLevel(mUserPhone, password) < mPasswordLevel) {
            mPasswordEdit.setError(getResources().getString(R.string.login_mew_password_not_valid));
            mPasswordEdit.requestFocus();
        } else {
            // In a mode that matches neither constant, nothing is sent.
            if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER) {
                mPresenter.registerAndLogin(mUserPhone, password);
                Logger.i(TAG, "注册账号并登陆");
            } else if (mViewTypeKey == Constants.VIEW_TYPE_FIND_PASSWORD) {
                Logger.i(TAG, "请求重置密码");
                mPresenter.resetPassword(mUserPhone, password);
            }
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if(active) {
            LoadingUtil.show(this);
        } else {
            LoadingUtil.cancel();
        }
    }

    @Override
    public void showPlatformPasswordLevel(int level) {
        mPasswordLevel = level;
        int stringId;
        switch (level) {
            case 1:
                stringId = R.string.change_password_info_mid;
                break;
            case 2:
                stringId = R.string.change_password_info_high;
                break;
            default:
                stringId = R.string.change_password_info_low;
        }
        mPasswordHintText.setText(stringId);
    }

    @Override
    public void registerSuccess() {
        // The success screen is started before finish and finishAllActivity are called.
        startActivity(new Intent(this, RegisterSuccessActivity.class));
        finish();
        BaseAplication.getInstance().finishAllActivity();
    }

    @Override
    public void resetPasswordSuccess(){
        // Opens the login screen through its router path.
        ARouter.getInstance().build("/login/login").navigation();
        // Turns off auto login, so the next launch goes to the login screen instead of signing in
        // with the stored credentials.
        Config.getIns().setAutoLogin(false);
        BaseAplication.getInstance().finishAllActivity();
    }

    @Override
    public void showError(String desc) {
        // Shows the error text passed by the presenter as a short toast.
        Toaster.showShort(this, desc);
    }

}
