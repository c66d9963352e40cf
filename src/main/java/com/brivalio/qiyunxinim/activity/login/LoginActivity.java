/*
 * Shows the login screen, pre-fills the last stored phone number and checks the typed password
 * locally before passing account and password to LoginAndRegisterHandle.loginApp. The login
 * callback either opens the main tab screen, shows the server message or offers a password-error
 * dialog that leads to the forgot-password sheet. The register link and the forgot-password sheet
 * both open RegisterActivity; the sheet passes is_register as false. The login button and progress
 * HUD are shared with the callback, which re-enables and hides them.
 */
package com.brivalio.qiyunxinim.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.BottomDialog;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

public class LoginActivity extends BaseActivity{
	private EditText account_edit,pwd_edit;
	private Button Login_btn;
	private LinearLayout register_layout,forget_pwd_layout;
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	private ZProgressHUD zProgressHUD=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's activity list; onDestroy removes it again,
		// so the two calls stay paired.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_layout);
		initView();
		initListener();

		//如果已经登录过 ，则显示上次的用户名
		String phoneNum = QYXApplication.getUserMobilePhone();
		// Only a non-empty stored number is copied in, and the caret moves to its end, e.g.
		// position 11 for an 11-digit number.
		if (!TextUtils.isEmpty(phoneNum)){
			account_edit.setText(phoneNum);
			account_edit.setSelection(phoneNum.length());
		}
	}
	
	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.login));
		account_edit = (EditText)findViewById(R.id.account_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		Login_btn = (Button)findViewById(R.id.login_btn);
		findViewById(R.id.back_layout).setVisibility(View.GONE);
		register_layout = (LinearLayout)findViewById(R.id.register_layout);
		forget_pwd_layout = (LinearLayout)findViewById(R.id.forget_pwd_layout);
	}

	@Override
	protected void initListener() {
		register_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No bundle is passed, so RegisterActivity falls back to its default registration
				// mode.
				ActivityHandle.startActivity(LoginActivity.this, RegisterActivity.class, null, -1);
			}
		});
		Login_btn.setOnClickListener(new View.OnClickListener() {  //登录
			@Override
			public void onClick(View v) {
				// With no connection, no field is validated and only the no-network toast appears.
				boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				if(!is_have_network){
					QYXApplication.showToast(R.string.no_network);
				}else{
				String account = account_edit.getText().toString();
				String pwd = pwd_edit.getText().toString();
				   if(account != null && !TextUtils.isEmpty(account) && pwd != null && !TextUtils.isEmpty(pwd)){
					   // Checks stop at the first failure, in this order: whitespace-only,
					   // non-ASCII, any whitespace, then length. "   " is reported as an empty
					   // password, not as containing a space.
					   if(TextUtils.isEmpty(pwd.trim())){
						   QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
					   }else{
						   // Android's default charset is UTF-8, where each non-ASCII character
						   // takes several bytes, so "密码1234" has 6 characters but 10 bytes and is
						   // rejected.
						   if(pwd.getBytes().length != pwd.length()){
							   QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
						   }else{
							   // Matches a single whitespace character or any string with
							   // whitespace in it, e.g. "abc def".
							   boolean mat = pwd.matches("^(\\s|.*\\s+.*)$");
							   if(mat){
								   QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_space));
							   }else{
									if(checkPwdLength(pwd)){
										login(account, pwd);
										Utils.hideSoftKeyboard(pwd_edit);
									}else{
										QYXApplication.showToast(getResources().getString(R.string.pwd_length));
									}
							   }
						   
						   }
					   }
					   
					   
				   }else{
					   QYXApplication.showToast(getResources().getString(R.string.phone_and_pwd_not_null));
				   }
				}
			}
		});
		forget_pwd_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgetPwdDialog();
			}
		});
	}
	/**
	 * 验证登录信息
	 * @param account
	 * @param pwd
	 */
	private void login(String account,String pwd){
		zProgressHUD.setMessage(R.string.loading_login);
		zProgressHUD.show();
		// Disabling the button stops a second login request while one is pending; the callback
		// re-enables it first thing.
		Login_btn.setEnabled(false);
		loginAndRegisterHandle.loginApp(account, pwd, new LoginAndRegisterHandle.ILoginResultListener() {
			
			@Override
			public void onLoginResult(int status, String msg,QYXUserEntity mQyxUserEntity) {
				Login_btn.setEnabled(true);
				zProgressHUD.dismiss();
				// Server status 0 opens the chat screen only if the returned user's own status is
				// 0 or 1. Otherwise only the message is shown. Status -1 with a message, including
				// a network failure reason, gives a toast. Any other status, or -1 with an empty
				// message, shows the wrong-password dialog.
				if(status == 0){
					if(mQyxUserEntity != null &&( mQyxUserEntity.status == 1 || mQyxUserEntity.status == 0)){
						startChat();
					}else{
						if(!TextUtils.isEmpty(msg))
							QYXApplication.showToast(msg);
					}
					
				}else if(status == -1 && !TextUtils.isEmpty(msg)){
					QYXApplication.showToast(msg);
				}else{
					pwdErrorDialog();
				}
			}
		});
	} 
	
	/**
	 * 找回密码对话框
	 */
	private void forgetPwdDialog() {
		BottomDialog.showBottomDialog(this, getResources().getString(R.string.found_pwd_by_phone), null ,getResources().getString(R.string.cancel), getResources().getColor(R.color.the_main_color_selected), new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				Bundle bundle = new Bundle();
				// Selects password-reset mode; RegisterActivity treats a missing flag as
				// registration.
				bundle.putBoolean("is_register", false);
				ActivityHandle.startActivity(LoginActivity.this, RegisterActivity.class, bundle, -1);
			}
		}, null);
		
	}

	private void pwdErrorDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setMessage(getResources().getString(R.string.pwd_error));	 
		// The positive button carries the cancel label and only closes; the negative one opens the
		// forgot-password sheet.
		alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.forget_pwd), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				forgetPwdDialog();
			}
		});
		alertDialog.create().show();	
		
	}
	/**
	 * Accepts 6 to 16 characters inclusive: "abcde" fails, "abcdef" passes.
	 */
	private boolean checkPwdLength(String pwd){
		if(pwd.length()>=6 && pwd.length()<=16){
			return true;
		}else{
			return false;
		}
	}
	private void startChat() {
		//启动长链接服务
		PushServiceConn.getInstance(LoginActivity.this).startConn();
		Intent intent = new Intent(this, TabMenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(LoginActivity.this);
		super.onDestroy();
	}

	
}
