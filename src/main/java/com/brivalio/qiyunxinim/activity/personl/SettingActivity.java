/*
 * Lets the user switch four message-notification options, open the two password screens and log
 * out. The switches are handled by index. LAYOUTS and ICONS hold the row and the icon for each
 * index, getSwitch and setSwitch map the same index to a config value, and showSwitch redraws the
 * icon from the stored value. Logout runs only after the user confirms the dialog.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.brivalio.qiyunxinim.pwd.SetPayPwdActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.sict.heshiuniversity.R;

/**
 * 设置：新消息通知、声音、振动、锁屏显示（PushMsgReceiver 读这些配置，1 开 0 关），修改登录密码（UpdatePwdActivity）、
 * 支付密码，退出登录
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Both arrays follow the order notice, voice, shake, lock screen, matching cases 0 to 3 of
	 * getSwitch and setSwitch, so they must keep the same length and order.
	 */
	private static final int[] LAYOUTS = { R.id.msg_notice_layout, R.id.msg_voice_layout, R.id.msg_shake_layout,
			R.id.msg_lock_screen_layout };
	private static final int[] ICONS = { R.id.msg_notice_iv, R.id.msg_voice_iv, R.id.msg_shake_iv,
			R.id.msg_lock_screen_iv };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_layout);
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.tabs_setting);
		for (int i = 0; i < ICONS.length; i++) {
			showSwitch(i);
		}
	}

	@Override
	protected void initListener() {
		for (int i = 0; i < LAYOUTS.length; i++) {
			final int index = i;
			findViewById(LAYOUTS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A stored 1 becomes 0 and any other value becomes 1, so a value other than 0
					// or 1 shows as off and turns on with one tap.
					setSwitch(index, getSwitch(index) == 1 ? 0 : 1);
					// Redraws from the value just written, so the icon shows what was stored.
					showSwitch(index);
				}
			});
		}
		findViewById(R.id.change_pwd_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, UpdatePwdActivity.class));
			}
		});
		findViewById(R.id.change_pay_pwd_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SetPayPwdActivity.class));
			}
		});
		findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtility.showDialog(SettingActivity.this, R.string.tabs_logout_confirm, R.string.sure,
						R.string.cancel, true, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								logout();
							}
						});
			}
		});
	}

	private int getSwitch(int index) {
		switch (index) {
		case 0:
			return QYXApplication.config.getMsgNotice();
		case 1:
			return QYXApplication.config.getMsgVoice();
		case 2:
			return QYXApplication.config.getMsgShake();
		// Index 3, and any index out of range, both reach the lock-screen setting.
		default:
			return QYXApplication.config.getMsgLockScreen();
		}
	}

	private void setSwitch(int index, int value) {
		switch (index) {
		case 0:
			QYXApplication.config.setMsgNotic(value);
			break;
		case 1:
			QYXApplication.config.setMsgVoice(value);
			break;
		case 2:
			QYXApplication.config.setMsgShake(value);
			break;
		default:
			QYXApplication.config.setMsgLockScreen(value);
		}
	}

	private void showSwitch(int index) {
		((ImageView) findViewById(ICONS[index])).setImageResource(
				getSwitch(index) == 1 ? R.drawable.img_button_toggle_on : R.drawable.img_button_toggle_off);
	}

	/** 注销本机设备号，停掉推送服务，标记为登出，关闭所有页面回到登录页 */
	private void logout() {
		// The device request is queued and its result ignored, so logout carries on at once
		// without waiting for it.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new RegOrCancelDeviceNoInvokeItem(true)).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String output) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
					}

					@Override
					public void OnProgress(long total, long done) {
					}
				});
		PushServiceConn.getInstance(this).stopChatService();
		// The logout mark is written to config before the login screen starts and the other
		// screens are closed.
		QYXApplication.setIsLogoutConfig(true);
		startActivity(new Intent(this, LoginActivity.class));
		QYXApplication.getInstance().ClearAllActivity();
	}
}
