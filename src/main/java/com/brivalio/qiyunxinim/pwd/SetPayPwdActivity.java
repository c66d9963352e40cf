/*
 * Lets the user type a new payment password in a PasswordView. When input is complete, it asks the
 * server for a verification code for the stored mobile number. It then shows a confirmation dialog
 * whose button opens GetPayPwdVercodeActivity in type 1 with the password, and closes this screen.
 * The loading view stays visible from the request until it fails or the user leaves.
 */
package com.brivalio.qiyunxinim.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.OnPasswordInputFinish;
import com.brivalio.qiyunxinim.views.PasswordView;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

public class SetPayPwdActivity extends BaseActivity {

	/**
	 * A loading overlay shown while the code request is pending.
	 */
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_pay_pwd_layout);
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.pay_pwd);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		final PasswordView pwdView = (PasswordView) findViewById(R.id.password_layout);
		// inputFinish fires when the view reports complete input. An empty password is ignored,
		// and no request is made.
		pwdView.setOnFinishInput(false, new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				String payPwd = pwdView.getStrPassword();
				if (!TextUtils.isEmpty(payPwd)) {
					setPayPwd(payPwd);

				}
			}
		});
	}

	private void setPayPwd(final String payPwd) {
		// Shown before the phone check and hidden again if there is no stored number, so nothing
		// is sent and no message appears in that case.
		loading.setVisibility(View.VISIBLE);
		String phoneNum = QYXApplication.getUserMobilePhone();
		if (!TextUtils.isEmpty(phoneNum)) {
			getRegisterCaptcha(payPwd, phoneNum);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	private void showDialog(final String payPwd) {
		// MessageFormat inserts the stored mobile number into the send_vercode resource text shown
		// in the dialog.
		String send_vercode = MessageFormat.format(getResources().getString(R.string.send_vercode), QYXApplication.getUserMobilePhone());
		DialogUtility.showSingleBtnDialog(SetPayPwdActivity.this, send_vercode, R.string.sure, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(SetPayPwdActivity.this, GetPayPwdVercodeActivity.class);
				intent.putExtra("new_pay_pwd", payPwd);
				// Type 1 makes the next screen take its password reset branch and read
				// "new_pay_pwd". Calling finish removes this screen, so back from the code screen
				// does not return here.
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			}
		});
	}

	private void getRegisterCaptcha(final String payPwd, final String phoneNum) {
		LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
		loginAndRegisterHandle.getRegisterCaptcha(
				phoneNum,
				99796,
				new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
					@Override
					public void onRegisterCaptchaResult(int status, String msg, String vercode) {
						// On success the loading view stays visible behind the dialog. Only the
						// failure branch hides it and toasts any non-empty message.
						if (status == 0) {
							showDialog(payPwd);
						} else {
							loading.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(msg)) {
								QYXApplication.showToast(msg);
							}
						}

					}
				}
		);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
