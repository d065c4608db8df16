/*
 * Screen, at route /login/verify, where the user enters a phone number and a four-character SMS
 * code; an intent extra picks the flow. In the first step the current phone is verified before a
 * new one is bound. In the second step a new phone is confirmed. The third flow verifies the
 * current phone before password setting. Clicks validate input locally and hand it to
 * MineVerifyPresenter, which answers through the MineVerifyContract.View methods here. First-step
 * success reopens this activity in second-step mode, a finished phone change returns to the login
 * route, and the password flow opens PasswordSettingActivity.
 */
package zhy.petrel.hikvision.com.lib_login.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.ClearEditText;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;
import zhy.petrel.hikvision.com.lib_login.setting.PasswordSettingActivity;

@Route(path = "/login/verify")
public class MineVerifyActivity extends BaseActivity implements MineVerifyContract.View {
    private final String TAG = getClass().getSimpleName();
    private MineVerifyContract.Presenter mPresenter;
    /**
     * Chooses the flow. CHANGE_ONE verifies the stored phone and leads to CHANGE_TWO. CHANGE_TWO
     * submits the new phone. CHANGE_PASSWORD verifies the stored phone and leads to password
     * setting.
     */
    private int mViewTypeKey;
    /**
     * Read by the presenter through isActive; it is true from initView and onResume and false
     * after onDestroy, so late network results are dropped.
     */
    private boolean mActive;

    /**
     * 短信验证码 Activity 布局初始化
     */
    protected ImageButton mBackButton;
    protected TextView mActionBarTitle;
    protected TextView mFirstHintText;
    protected ClearEditText mPhoneEdit;
    protected ClearEditText mVerifyCodeEdit;
    protected Button mGetCodeButton;
    protected Button nextStepButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_phone_verify);
        if (getIntent() != null){
            // A missing extra defaults to the first-step flow; with no intent at all the field
            // keeps its int default of 0.
            mViewTypeKey = getIntent().getIntExtra("intent_user_change_phone_one", Constants.VIEW_TYPE_CHANGE_ONE);
        }
        // initView reads mViewTypeKey, so the extra must be read first; the presenter is created
        // right after, before any click can reach it.
        initView();
        mPresenter = new MineVerifyPresenter(this);
    }

    private void initView(){
        mBackButton = (ImageButton)findViewById(R.id.login_arrow_back_button);
        mActionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        mFirstHintText = (TextView)findViewById(R.id.first_hint_text);
        mPhoneEdit = (ClearEditText)findViewById(R.id.phone_edit);
        // In flows that verify the user's current number, the field is filled from Config and made
        // non-focusable; only the new-phone step takes typed input.
        if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_ONE || mViewTypeKey == Constants.VIEW_TYPE_CHANGE_PASSWORD){
            mPhoneEdit.setText(Config.getIns().getUserPhone());
            mPhoneEdit.setFocusable(false);
        } else {
            mPhoneEdit.setFocusable(true);
        }
        mVerifyCodeEdit = (ClearEditText)findViewById(R.id.verify_code_edit);
        mGetCodeButton = (Button)findViewById(R.id.get_code_button);
        nextStepButton = (Button)findViewById(R.id.next_step_button);

        // Any other key leaves the hint text as the layout sets it.
        if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_ONE){
            mFirstHintText.setText(R.string.bind_phone_verify);
        } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_TWO){
            mFirstHintText.setText(R.string.change_phone_verify);
        } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_PASSWORD) {
            mFirstHintText.setText(R.string.login_previous_change_password_verify_phone);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && skips the code check when the phone is invalid, so focus stays on the phone
                // field.
                if (checkPhoneNum() && checkSMSCode()){
                    if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_ONE){
                        // Code type 0 checks the current phone and type 3 the password flow; the
                        // new-phone step instead submits the change directly with its code.
                        mPresenter.checkSmsCodeForInternet(getPhoneNum(), getSMSCode(), 0);
                    } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_TWO){
                        mPresenter.changePhone(getPhoneNum(), getSMSCode());
                    } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_PASSWORD) {
                        mPresenter.checkSmsCodeForInternet(getPhoneNum(), getSMSCode(), 3);
                    }
                }
            }
        });

        mGetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhoneNum()){
                    if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_ONE){
                        // All three flows send with type 0, so the presenter's loading indicator,
                        // shown only for type 104, never appears here; success starts the resend
                        // countdown.
                        mPresenter.sendSmsCode(getPhoneNum(), 0);
                    } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_TWO){
                        mPresenter.sendSmsCode(getPhoneNum(), 0);
                    } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_PASSWORD) {
                        mPresenter.sendSmsCode(getPhoneNum(), 0);
                    }
                }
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
     * Clears any earlier error first. An empty or RegExpUtil-rejected number sets an error
     * message, moves focus to the field and returns false.
     */
    private boolean checkPhoneNum(){
        boolean isInputCorrect = false;
        mPhoneEdit.setError(null);
        String phone = getPhoneNum();
        if (TextUtils.isEmpty(phone)){
            mPhoneEdit.setError(getResources().getString(R.string.login_phone_num_empty));
            mPhoneEdit.requestFocus();
        } else if (!RegExpUtil.isMobilPhoneNumLegal(phone)){
            mPhoneEdit.setError(getResources().getString(R.string.login_invalid_phone_num));
            mPhoneEdit.requestFocus();
        } else {isInputCorrect = true;}
        return isInputCorrect;
    }

    private boolean checkSMSCode(){
        boolean isInputCorrect = false;
        mVerifyCodeEdit.setError(null);
        String verifyCode = getSMSCode();
        if (TextUtils.isEmpty(verifyCode)){
            mVerifyCodeEdit.setError(getResources().getString(R.string.login_verify_code_empty));
            mVerifyCodeEdit.requestFocus();
        } else if (verifyCode.length() != 4){
            mVerifyCodeEdit.setError(getResources().getString(R.string.login_error_invalid_verify_code));
            mVerifyCodeEdit.requestFocus();
        } else {
            isInputCorrect = true;
        }
        return isInputCorrect;
    }

    private String getPhoneNum(){
        return mPhoneEdit.getText().toString().trim();
    }

    private String getSMSCode(){
        return mVerifyCodeEdit.getText().toString().trim();
    }

    /**
     * Reached only from checkSmsCodeForInternet, so only the first-step and password flows are
     * handled; the returned info is not used.
     */
    @Override
    public void checkSmsCodeSuccess(SmsCodeInfo smsCodeInfo) {
        if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_ONE){
            // Opens a fresh copy of this screen in new-phone mode, where the phone field is not
            // prefilled and stays focusable.
            Intent intent = new Intent(this, MineVerifyActivity.class);
            intent.putExtra("intent_user_change_phone_one", Constants.VIEW_TYPE_CHANGE_TWO);
            startActivity(intent);
        } else if (mViewTypeKey == Constants.VIEW_TYPE_CHANGE_PASSWORD){
            Intent intent = new Intent(this, PasswordSettingActivity.class);
            intent.putExtra("intent_register_or_find_password", Constants.VIEW_TYPE_FIND_PASSWORD);
            // Passes the phone just verified, along with the find-password mode.
            intent.putExtra("intent_user_phone", getPhoneNum());
            startActivity(intent);
        }
    }

    @Override
    public void changeVerifyCodeButtonStatus() {
        // 开始倒计时
        new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts 60 s in 1 s steps and shows whole seconds left, so 59500 ms shows 59. The
                // button stays disabled from the first tick until onFinish restores its label.
                mGetCodeButton.setText(String.valueOf(millisUntilFinished / 1000L));
                mGetCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mGetCodeButton.setEnabled(true);
                mGetCodeButton.setText(R.string.login_get_verify_code);
            }
        }.start();
    }

    @Override
    public void showError(String errorMsg) {
        Toaster.showShort(this,errorMsg);
    }

    @Override
    public void showChangePhone() {
        // 调用ARouter跳转到登录页
        ARouter.getInstance().build("/login/login").navigation();
        // Opens the login route, then asks the application to finish its activities, so this flow
        // is left off the back stack after the phone change.
        BaseAplication.getInstance().finishAllActivity();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The presenter turns this on before a request and off in each callback while the screen
        // is active.
        if (active) {
            LoadingUtil.show(this);
        } else {
            LoadingUtil.cancel();
        }
    }
}
