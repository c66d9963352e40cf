/*
 * One screen handles both registration and password reset, chosen by the is_register intent extra,
 * which defaults to registration. The next button validates phone, code and password locally, then
 * calls registerApp or resetPwd on LoginAndRegisterHandle. The code button requests an SMS
 * captcha; in register mode it does so only after checkMobileIsRegister returns status 0. Each
 * request shows the loading view, and each callback hides it by posting message 0 to myHandler. A
 * successful captcha request starts the 60-second timer that keeps the code button disabled.
 */
package com.brivalio.qiyunxinim.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

public class RegisterActivity extends BaseActivity{
	private EditText account_edit,pwd_edit,verification_code_edit;
	private Button next_btn, get_verification_code_btn;
	private boolean is_register = true;//是注册还是修改密码
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	private View loading;
	/**
	 * Only message 0 is handled: it hides the loading view if it exists. The Handler uses the
	 * looper of the thread that creates the activity.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(loading != null)
					loading.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_layout);
		// Must be read before initView, which uses the flag to switch the title and button text
		// for reset mode.
		is_register = getIntent().getBooleanExtra("is_register", true);
		initView();
		backListener(pwd_edit);
		initListener();
	}

	@Override
	protected void initView() {
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.register));
		account_edit = (EditText)findViewById(R.id.account_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		verification_code_edit = (EditText)findViewById(R.id.verification_code_edit);
		next_btn = (Button)findViewById(R.id.next_btn);
		get_verification_code_btn = (Button)findViewById(R.id.get_verification_code_btn);
		if(!is_register){  //修改密码
			((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.reset_pwd));
			next_btn.setText(getResources().getString(R.string.sure));
		}
	}

	@Override
	protected void initListener() {
		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account_name = account_edit.getText().toString();
				String account_pwd = pwd_edit.getText().toString();
				String verification_code = verification_code_edit.getText().toString();
				// If any field is empty, chekInfo reports the first empty one, in the order phone,
				// code, password. Otherwise the password is checked for length, then whitespace,
				// then non-ASCII characters.
				if(TextUtils.isEmpty(account_name) || TextUtils.isEmpty(account_pwd) || TextUtils.isEmpty(verification_code)){
					chekInfo(account_name, verification_code, account_pwd);
				}else{
					if(!checkPwdLength(account_pwd)){
						QYXApplication.showToast(getResources().getString(R.string.pwd_length));
					}else{
						// Matches a single whitespace character or any string with whitespace in
						// it, e.g. "abc def".
						boolean mat = account_pwd.matches("^(\\s|.*\\s+.*)$");
						if(mat){
							QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_space));
						}else{	
							// Under Android's default UTF-8 charset a non-ASCII character takes
							// several bytes, so "密码1234" is 6 characters but 10 bytes and is
							// rejected.
							if(account_pwd.getBytes().length != account_pwd.length()){
								QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
							}else{
								if(is_register){
									// Only registration checks the number's shape: it must start
									// with "1" and be 11 characters long. "13800000000" passes and
									// "2380000000" fails; reset mode sends the number unchecked.
									if(account_name.startsWith("1") && account_name.length() == 11){
										register(account_name, account_pwd, verification_code);
									}else{
										QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
									}
								}else{
									updatePwd(account_name, verification_code, account_pwd);
								}
							}
						}
					}
				}
			}
		});
		get_verification_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account_name = account_edit.getText().toString();
				if(!TextUtils.isEmpty(account_name)){
					// Registration first asks the server whether the number may be used and
					// requests the captcha only on status 0. Reset mode requests it directly.
					if(is_register){
						CheckMobileIsRegister(account_name);
					}else{
						getRegisterCaptcha(account_name);
					}
				}else{
					QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
				}
			}
		});
	}
	
	private void getRegisterCaptcha(String phoneNum) {
		loading.setVisibility(View.VISIBLE);
		// 99798 is passed unchanged as the tplid argument.
		loginAndRegisterHandle.getRegisterCaptcha(phoneNum,99798, new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
			
			@Override
			public void onRegisterCaptchaResult(int status, String msg,String vercode) {
				myHandler.sendEmptyMessage(0);
				if(status == 0){
					// On success the returned code fills the code field. The button turns grey and
					// stays disabled until the timer's onFinish re-enables it.
					verification_code_edit.setText(vercode);
					if(timer != null)
						timer.start();
					get_verification_code_btn.setEnabled(false);
					get_verification_code_btn.setBackgroundResource(R.drawable.botton_shape_bg_gray);
				}else{
					if(!TextUtils.isEmpty(msg))
						QYXApplication.showToast(msg);
				}
			}
		});
	}

	private void register(String mobile_phone,String pwd,String phone_validate_code){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.registerApp(mobile_phone, pwd, phone_validate_code, new LoginAndRegisterHandle.ILoginResultListener() {
			
			@Override
			public void onLoginResult(int status, String msg,QYXUserEntity mQyxUserEntity) {
				myHandler.sendEmptyMessage(0);
				if(status == 0){
					// Status 0 with a user status other than 0 or 1 only hides the loading view
					// and leaves the user on this screen.
					if(mQyxUserEntity != null &&(mQyxUserEntity.status == 1 || mQyxUserEntity.status == 0)){
						//启动长链接服务
						PushServiceConn.getInstance(RegisterActivity.this).startConn();
						Intent intent = new Intent(RegisterActivity.this, TabMenuActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					QYXApplication.showToast(msg);
				}
			}
		});
	}
	private void updatePwd(String mobile_phone,String phone_validate_code,String new_password){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.resetPwd(mobile_phone, phone_validate_code, new_password, new LoginAndRegisterHandle.IResetPwdResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				if(status == 0){
					ActivityHandle.startActivity(RegisterActivity.this, LoginActivity.class, null, -1);
				}else{
					QYXApplication.showToast(msg);
				}
			}
		});
	}

	private void CheckMobileIsRegister(final String mobile_phone){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.checkMobileIsRegister(mobile_phone, new LoginAndRegisterHandle.IResetPwdResultListener() {

			@Override
			public void onResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				if(status == 0){
					getRegisterCaptcha(mobile_phone);
				}else{
					QYXApplication.showToast(msg);
				}
			}
		});
	}

	private void chekInfo(String name,String code,String pwd){
		if(TextUtils.isEmpty(name) ){
			QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
		}else if(TextUtils.isEmpty(code)){
			QYXApplication.showToast(getResources().getString(R.string.code_number_not_null));
		}else if(TextUtils.isEmpty(pwd)){
			QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
		}
	}
	/**
	 * Same rule as LoginActivity, 6 to 16 characters inclusive: 6 characters pass, 17 fail.
	 */
	private boolean checkPwdLength(String pwd){
		if(pwd.length()>=6 && pwd.length()<=16){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Counts down 60000 ms in 1000 ms steps, and each tick shows the whole seconds left: 42500 ms
	 * remaining shows "(42)". onFinish restores the label, the normal background and the enabled
	 * state.
	 */
	CountDownTimer timer  = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			get_verification_code_btn.setText(getResources().getString(R.string.send_code)+"(" + millisUntilFinished / 1000 + ")");
		}
		@Override
		public void onFinish() {
			get_verification_code_btn.setEnabled(true);
			get_verification_code_btn.setBackgroundResource(R.drawable.button_bg_normal);
			get_verification_code_btn.setText(getResources().getString(R.string.send_code));
		}
	};

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(RegisterActivity.this);
		// Cancelling stops ticks that would otherwise keep updating the button after the activity
		// is destroyed.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
