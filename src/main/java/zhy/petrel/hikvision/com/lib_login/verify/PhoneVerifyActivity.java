/*
 * Runs a phone verification screen used both for registering an account and for recovering a
 * password, with the mode read once from an int extra in onCreate. The button handlers validate
 * the phone number and the four-character code on the device, then hand the network work to a
 * presenter. The presenter calls back through the contract View methods. The mActive flag is true
 * from initView until onDestroy and tells the presenter whether it may still touch the UI. A
 * successful code check opens the password setting screen with the mode and the phone number.
 */
package zhy.petrel.hikvision.com.lib_login.verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.utils.LoadingUtil;
import zhy.petrel.hikvision.com.lib_common.utils.Logger;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_common.widget.ClearEditText;
import zhy.petrel.hikvision.com.lib_login.BaseActivity;
import zhy.petrel.hikvision.com.lib_login.Constants;
import zhy.petrel.hikvision.com.lib_login.R;
import zhy.petrel.hikvision.com.lib_login.data.bean.SmsCodeInfo;
import zhy.petrel.hikvision.com.lib_login.setting.PasswordSettingActivity;

public class PhoneVerifyActivity extends BaseActivity implements PhoneVerifyContract.View {
	private final String TAG = getClass().getSimpleName();

	protected ImageButton mBackButton;
	protected TextView mActionBarTitle;
	protected TextView mFirstHintText;

	protected ClearEditText mPhoneEdit;
	protected ClearEditText mVerifyCodeEdit;
	protected Button mGetCodeButton;
	protected Button nextStepButton;

	// 101: 注册, 102: 找回密码
	private int mViewTypeKey;


	private PhoneVerifyContract.Presenter mPresenter;
	private boolean mActive;// 在View销毁的时候，不在修改ui


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);
		if(getIntent() != null){
			// With no extra the screen falls back to password recovery; any other value leaves the
			// hint unset and makes both buttons do nothing.
			mViewTypeKey = getIntent().getIntExtra("intent_register_or_find_password", Constants.VIEW_TYPE_FIND_PASSWORD);
		}
		initView();

		mPresenter = new PhoneVerifyPresenter(this);
	}

	private void initView() {
		mBackButton = (ImageButton) findViewById(R.id.login_arrow_back_button);
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mFirstHintText = (TextView) findViewById(R.id.first_hint_text);
		mPhoneEdit = (ClearEditText) findViewById(R.id.phone_edit);
		mVerifyCodeEdit = (ClearEditText) findViewById(R.id.verify_code_edit);
		mGetCodeButton = (Button) findViewById(R.id.get_code_button);
		nextStepButton = (Button) findViewById(R.id.next_step_button);

		if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER){
			mFirstHintText.setText(R.string.login_previous_register_verify_phone);
		} else if(mViewTypeKey == Constants.VIEW_TYPE_FIND_PASSWORD){
			mFirstHintText.setText(R.string.login_previous_find_password_verify_phone);
		}

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		nextStepButton.setOnClickListener(new View.OnClickListener() {//下一步
			@Override
			public void onClick(View v) {
				// The && short-circuits, so when the phone check fails the code is not checked and
				// only the phone field shows an error.
				if(checkPhoneNum() && checkSMSCode()){
					if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER){//注册界面下一步
						mPresenter.checkSmsCodeForInternet(getPhoneNum(), getSMSCode(), Constants.SMS_REGISTER_SEND);
					} else if(mViewTypeKey == Constants.VIEW_TYPE_FIND_PASSWORD){
						mPresenter.checkSmsCodeForInternet(getPhoneNum(), getSMSCode(), 0);
					}
				}
			}
		});

		mGetCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkPhoneNum()){
					if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER){
						Logger.i(TAG, "我发送短信验证码是为了注册账号！");
						mPresenter.sendSmsCode(getPhoneNum(), Constants.SMS_REGISTER_SEND);
					} else if(mViewTypeKey == Constants.VIEW_TYPE_FIND_PASSWORD){
						Logger.i(TAG, "我发送短信验证码是为了找回密码！");
						mPresenter.sendSmsCode(getPhoneNum(), Constants.SMS_RESET_PASSWORD);
					}
				}
			}
		});
		mActive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set here as well as in initView, and only onDestroy clears it, so a paused
		// or stopped screen still counts as active.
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

	private boolean checkPhoneNum(){
		// Clears any earlier error so that a now valid number shows none; the method returns false
		// on an empty number or one the regex helper rejects, and focuses the field in both cases.
		mPhoneEdit.setError(null);
		String phone = getPhoneNum();

		boolean cancel = false;
		if(TextUtils.isEmpty(phone)) {
			cancel = true;
			mPhoneEdit.setError(getResources().getString(R.string.login_phone_num_empty));
			mPhoneEdit.requestFocus();
		} else {
			if(!RegExpUtil.isMobilPhoneNumLegal(phone)){
				cancel = true;
				mPhoneEdit.setError(getResources().getString(R.string.login_invalid_phone_num));
				mPhoneEdit.requestFocus();
			}
		}

		return !cancel;
	}

	private boolean checkSMSCode(){
		mVerifyCodeEdit.setError(null);
		String verifyCode = getSMSCode();

		boolean cancel = false;
		if(TextUtils.isEmpty(verifyCode)){
			cancel = true;
			mVerifyCodeEdit.setError(getResources().getString(R.string.login_verify_code_empty));
			mVerifyCodeEdit.requestFocus();
		} else if(verifyCode.length() != 4){
			cancel = true;
			mVerifyCodeEdit.setError(getResources().getString(R.string.login_error_invalid_verify_code));
			mVerifyCodeEdit.requestFocus();
		}

		return !cancel;
	}

	private String getPhoneNum(){
		return mPhoneEdit.getText().toString().trim();
	}

	private String getSMSCode(){
		return mVerifyCodeEdit.getText().toString().trim();
	}


	@Override
	public void checkSmsCodeSuccess(SmsCodeInfo info) {
		//跳转到合适页面
		Intent intent = new Intent(PhoneVerifyActivity.this, PasswordSettingActivity.class);
		// The next screen receives the same mode key that was used to start this one.
		intent.putExtra("intent_register_or_find_password", mViewTypeKey );
		if(mViewTypeKey == Constants.VIEW_TYPE_REGISTER) {
			// Owner address and name are forwarded only in registration mode, and only when the
			// server returned info.
			if(info != null) {
				intent.putExtra("intent_owner_address", info.getRoomAddress());
				intent.putExtra("intent_owner_name", info.getName());
			}
		}
		// The number is read from the field at this moment, not taken from the value sent with the
		// check.
		intent.putExtra("intent_user_phone", getPhoneNum());
		startActivity(intent);
	}

	@Override
	public void changeVerifyCodeButtonStatus() {
		// Counts 60 s in 1 s steps; the label shows whole seconds truncated, so 59999 ms shows
		// "59". The button stays disabled until onFinish re-enables it and restores its text.
		CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				mGetCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
				mGetCodeButton.setEnabled(false);// 设置不能点击
			}

			@Override
			public void onFinish() {
				mGetCodeButton.setEnabled(true);
				mGetCodeButton.setText(R.string.login_get_verify_code);
			}

		};
		countDownTimer.start();
	}

	@Override
	public void showError(String desc) {
		Toaster.showShort(this, desc);
	}

	@Override
	public void setLoadingIndicator(boolean active) {
		// True shows the shared loading dialog and false cancels it; the presenter turns it on
		// before each request and off in its callbacks.
		if (active) {
			LoadingUtil.show(this);
		} else {
			LoadingUtil.cancel();
		}
	}
}
