/*
 * Builds the login form from a layout, wires its buttons and keyboard action, and creates its own
 * LoginPresenter, so constructing the view starts the flow. attemptLogin checks the phone, the
 * password and, once revealed, the captcha field locally before passing the values to the
 * presenter. The captcha section sits in a ViewStub that is inflated the first time a captcha is
 * shown. mActive tracks attachment to a window and lets the presenter ignore late callbacks.
 * Registration, password recovery, platform info and the home screen are reached through Intents
 * and ARouter.
 */
package zhy.petrel.hikvision.com.lib_login.login;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.KeyboardUtils;
import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.utils.Utils;
import zhy.petrel.hikvision.com.lib_common.widget.ClearEditText;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.login.verifycode.VerifyCodeView;
import zhy.petrel.hikvision.com.lib_login.platform.PlatformInfoActivity;
import zhy.petrel.hikvision.com.lib_login.setting.PasswordSettingActivity;
import zhy.petrel.hikvision.com.lib_login.verify.PhoneVerifyActivity;

public class LoginView extends FrameLayout implements LoginContract.View {

    private LoginContract.Presenter mPresenter;

    // UI references.
    private ClearEditText mPhoneEdit;
    private ClearEditText mPasswordEdit;
    /**
     * Stays null until the captcha stub is inflated in showVerifyCodeView.
     */
    private ClearEditText mVerifyCodeEdit;
    private VerifyCodeView mVerifyCodeView;
    private TextView mPlatformNameText;
    /**
     * Used only once. After inflate() the stub leaves the hierarchy and mVerifyCodeLayout takes
     * its place.
     */
    private ViewStub mVerifyCodeStub;
    /**
     * Null until the first captcha arrives. When non-null and visible, attemptLogin requires a
     * 4-character code.
     */
    private View mVerifyCodeLayout;

    /**
     * Set true at the end of initView as well as on attach, so isActive is already true before the
     * view joins a window.
     */
    private boolean mActive;

    public LoginView(Context context) {
        super(context);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this, so each instance inflates the layout and builds its own
     * presenter once.
     */
    protected void initView() {
        inflate(getContext(), R.layout.layout_login_content, this);

        mPhoneEdit = findViewById(R.id.phone_num_edit);
        mPasswordEdit = findViewById(R.id.password_edit);
        mVerifyCodeStub = findViewById(R.id.verify_code_stub);
        mPlatformNameText = findViewById(R.id.login_platform_name);

        Button mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        View mRetrievePasswordButton = findViewById(R.id.retrieve_password_button);
        mRetrievePasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhoneVerifyActivity.class);
                intent.putExtra("intent_register_or_find_password", Constants.VIEW_TYPE_FIND_PASSWORD);
                Utils.getActivity(LoginView.this).startActivity(intent);
            }
        });

        View mRegisterButton = findViewById(R.id.fast_register_button);
        mRegisterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhoneVerifyActivity.class);
                intent.putExtra("intent_register_or_find_password", Constants.VIEW_TYPE_REGISTER);
                Utils.getActivity(LoginView.this).startActivity(intent);
            }
        });

        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the login action id or IME_NULL, as sent by an Enter key, submits the
                // form. Returning false for other actions leaves them to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mPlatformNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only navigates once a platform name has been set from Config.
                if (!TextUtils.isEmpty(mPlatformNameText.getText())) {
                    Utils.getActivity(LoginView.this).startActivity(new Intent(getContext(), PlatformInfoActivity.class));
                }
            }
        });

        // The phone is prefilled here, before the presenter starts. setData therefore cannot
        // replace a stored login phone with the user phone.
        mPhoneEdit.setText(Config.getIns().getLoginPhone());

        mPasswordEdit.setFocusable(true);
        mPasswordEdit.setFocusableInTouchMode(true);
        // Focus starts on the password field.
        mPasswordEdit.requestFocus();

        mPlatformNameText.setText(Config.getIns().getPlatformName());

        // Created last so that start() sees the phone field as already filled in.
        mPresenter = new LoginPresenter(this);
        mPresenter.start();

        mActive = true;
    }

    private void showVerifyCodeView() {
        // Later captcha refreshes only make the section visible again. Only the first call
        // inflates the stub and wires tap-to-refresh.
        if (mVerifyCodeLayout != null) {
            mVerifyCodeLayout.setVisibility(VISIBLE);
        } else {
            mVerifyCodeLayout = mVerifyCodeStub.inflate();
            mVerifyCodeEdit = mVerifyCodeLayout.findViewById(R.id.verify_code_edit);
            mVerifyCodeView = mVerifyCodeLayout.findViewById(R.id.verify_code_view);
            mVerifyCodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.getCaptcha();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mActive = true;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActive = false;

    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        if (active) {
            // The same indicator is shown for every login attempt and cleared by
            // LoadingUtil.cancel. Only cancel is called when active is false.
            LoadingUtil.show(Utils.getActivity(this), R.string.login_is_login);
        } else {
            LoadingUtil.cancel();
        }
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void setData(String userPhone) {
        // A non-empty phone field is never overwritten. Only an empty one takes userPhone.
        if (!TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
            return;
        }
        mPhoneEdit.setText(userPhone);
    }

    @Override
    public void showCaptcha(String bitmap) {
        // Ensures the stub is inflated, so mVerifyCodeView is non-null on the next line.
        showVerifyCodeView();
        mVerifyCodeView.updateVerifyCode(bitmap);
    }

    @Override
    public void showToast(final String description) {
        Toaster.showShort(Utils.getActivity(this), description);
    }


    @Override
    public void showDialog(int des) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        // The window's content is replaced after show(), once the dialog window exists. Outside
        // taps do not dismiss it.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_login_notice);
            TextView contentText = window.findViewById(R.id.tv_content);
            Button confirmBtn = window.findViewById(R.id.confirm_button);
            Button cancelBtn = window.findViewById(R.id.cancel_button);

            // des is a string resource id from onModifyPassword.
            contentText.setText(getResources().getString(des));

            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            confirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    Intent intent = new Intent(getContext(), PasswordSettingActivity.class);
                    intent.putExtra("intent_register_or_find_password", Constants.VIEW_TYPE_FIND_PASSWORD);
                    // The reset screen gets whatever phone is in the field now, not the one used
                    // for the failed login.
                    intent.putExtra("intent_user_phone", mPhoneEdit.getText().toString());
                    Utils.getActivity(LoginView.this).startActivity(intent);
                }
            });
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mPhoneEdit.setError(null);
        mPasswordEdit.setError(null);

        // Store values at the time of the login attempt.
        String phone = mPhoneEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        // Stays empty when the captcha section was never shown or is hidden, and the empty string
        // is passed to login.
        String verifyCode = "";

        // The checks form one else-if chain, so only the first failing field is marked and
        // focused. For example, an empty phone stops before the password is examined.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number and password.
        if (TextUtils.isEmpty(phone)) {
            mPhoneEdit.setError(getResources().getString(R.string.login_phone_num_empty));
            focusView = mPhoneEdit;
            cancel = true;
        } else if (!RegExpUtil.isMobilPhoneNumLegal(phone)) {
            mPhoneEdit.setError(getResources().getString(R.string.login_invalid_phone_num));
            focusView = mPhoneEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEdit.setError(getResources().getString(R.string.login_password_empty));
            focusView = mPasswordEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // isPasswordValid needs more than 4 characters: "1234" fails and "12345" passes.
            mPasswordEdit.setError(getResources().getString(R.string.login_error_invalid_password));
            focusView = mPasswordEdit;
            cancel = true;
        } else if (mVerifyCodeLayout != null && mVerifyCodeLayout.getVisibility() == View.VISIBLE) {
            // The captcha is not trimmed, unlike the phone and password, so surrounding spaces
            // count toward its length.
            verifyCode = mVerifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                mVerifyCodeEdit.setError(getResources().getString(R.string.login_verify_code_empty));
                focusView = mVerifyCodeEdit;
                cancel = true;
            } else if (!TextUtils.isEmpty(verifyCode) && !isCaptchaValid(verifyCode)) {
                // isCaptchaValid needs exactly 4 characters: "ab12" passes, while "ab1" and
                // "ab123" fail.
                mVerifyCodeEdit.setError(getResources().getString(R.string.login_error_invalid_verify_code));
                focusView = mVerifyCodeEdit;
                cancel = true;
            }
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Hand the login attempt to the presenter.
            mPresenter.login(phone, password, verifyCode);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Opens the home route through ARouter. This view does not finish the hosting activity.
        ARouter.getInstance()
                .build("/home/main")
                .navigation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this view hides the soft keyboard, then falls back to the
        // FrameLayout's default handling.
        KeyboardUtils.hideSoftInput(Utils.getActivity(this));
        return super.onTouchEvent(event);
    }

    private boolean isPasswordValid(String password) {
        // Length is the only rule; the content is not checked.
        return password.length() > 4;
    }

    private boolean isCaptchaValid(String captcha) {
        return captcha.length() == 4;
    }
}
