/*
 * Shown when the session ends. It picks its message from the "type" extra and stays open on
 * outside touches. The relogin button and back do the same thing: open the login screen, clear
 * every screen in the application's list, and finish.
 */
package com.brivalio.qiyunxinim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.sict.heshiuniversity.R;

/**
 * 下线提示框：帐号在别处登录（无 type）或登录过期（type 401）；已标记为登出，确认后关闭所有页面回到登录页
 */
public class SignInOnOtherDeviceDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sign_in_other_device);
		// The user cannot dismiss this by tapping outside, so leaving always goes through relogin.
		setFinishOnTouchOutside(false);
		// 推送服务已停止；下次启动 MainActivity 直接进登录页
		QYXApplication.setIsLogoutConfig(true);
		initView();
		initListener();
	}

	/**
	 * Any type other than 401, including a missing extra (which defaults to 0), shows the
	 * other-device message.
	 */
	@Override
	protected void initView() {
		((TextView) findViewById(R.id.sign_in_msg_tv)).setText(getIntent().getIntExtra("type", 0) == 401
				? R.string.sign_in_token_expired : R.string.sign_in_other_device);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.relogin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relogin();
			}
		});
	}

	@Override
	public void onBackPressed() {
		relogin();
	}

	private void relogin() {
		startActivity(new Intent(this, LoginActivity.class));
		QYXApplication.getInstance().ClearAllActivity();
		finish();
	}
}
