/*
 * Shows a received red packet in a dialog-style screen and lets the user open it. The packet comes
 * from the intent extra "mReceiveRedEntity" and fills the sender avatar, name and blessing. If the
 * packet is expired or can no longer be opened, the screen hides the open button and shows the
 * details link instead. Opening goes through RedHandler 500 ms after the tap, with a progress
 * indicator. On status 0 the returned entity is forwarded to the personal or group details screen
 * and this screen closes; any other status shows the message as a toast.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

public class ReceiveRedDialogActivity extends BaseActivity{
	
	private TextView send_red_tv;  //谁的红包
	private TextView name_tv;  //谁的名字
	private RoundedImageView user_iv;
	private TextView content_tv;  //内容
	private TextView memo_tv;  //详情
	private TextView received_red_btn;
	/**
	 * Set only from the launching intent. initData, the details link and openRed all read it.
	 */
	private ReceiveRedEntity receiveRedEntity = null;
	private RedHandler mRedHandler = new RedHandler();
	private ZProgressHUD zProgressHUD = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_receive_red_dialog_layout);
		// A missing extra leaves this null. Views and listeners are still set up, but initData is
		// skipped.
		receiveRedEntity = (ReceiveRedEntity)getIntent().getSerializableExtra("mReceiveRedEntity");
		initView();
		initListener();
		if (receiveRedEntity!=null) {
			initData();
		}
	}
	@Override
	protected void initView() {
		zProgressHUD = ZProgressHUD.getInstance(this);
		name_tv = findViewById(R.id.name_tv);
		content_tv = findViewById(R.id.content_tv);
		user_iv = findViewById(R.id.user_iv);
		send_red_tv = findViewById(R.id.send_red_tv);
		memo_tv = findViewById(R.id.memo_tv);
		received_red_btn = findViewById(R.id.received_red_btn);
		// loading is an inherited field; it is not declared in this class.
		loading = findViewById(R.id.tran_loading);
		
	}

	@Override
	protected void initListener() {
		findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		received_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling the button blocks a second open while one is pending. The open
				// callback re-enables it.
				received_red_btn.setEnabled(false);
				zProgressHUD.show();
				
				 //延迟发送
		        new Handler().postDelayed(new Runnable(){   
		            public void run() {
		            	openRed();
					}   
		         }, 500); 
			}
		});
		
		memo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A packet counts as one-to-one only when tcustId is non-zero and chatid is zero.
				// Every other combination, including both being zero, goes to the group details
				// screen.
				if (receiveRedEntity.tcustId!=0 && receiveRedEntity.chatid==0) {//个人
					Intent intent = new Intent(ReceiveRedDialogActivity.this,RedDetailPersonalActivity.class);
					intent.putExtra("mReceiveRedEntity", receiveRedEntity);
					startActivity(intent);
				} else {//群
					Intent intent = new Intent(ReceiveRedDialogActivity.this,RedDetailActivity.class);
					intent.putExtra("mReceiveRedEntity", receiveRedEntity);
					startActivity(intent);
				}
				
				finish();
			}
		});
	}

	private void initData() {
		user_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(receiveRedEntity.custId, 1));
		name_tv.setText(receiveRedEntity.nickName);
		// The packet is openable only when it is not expired, not yet opened and has at least one
		// packet left. For example, expired=0, isOpened=0, leftPacketsNum=2 keeps the open button;
		// leftPacketsNum=0 takes the else branch.
		if (receiveRedEntity.expired==0&&receiveRedEntity.isOpened==0&&receiveRedEntity.leftPacketsNum>0) {
			if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
				content_tv.setText(R.string.red_default_content);
			} else {
				content_tv.setText(receiveRedEntity.blessing);
			}
		} else {
			// Any non-openable case other than expired==1 shows the "over" text. That covers a
			// packet already opened or one with no packets left.
			if (receiveRedEntity.expired==1) {
				send_red_tv.setText(getResources().getString(R.string.red_expired));
			} else {
				send_red_tv.setText(getResources().getString(R.string.red_over));
			}
			
			if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
				content_tv.setText(R.string.red_default_content);
			} else {
				content_tv.setText(receiveRedEntity.blessing);
			}
			
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			received_red_btn.setVisibility(View.INVISIBLE);
			memo_tv.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * An empty packet id makes no request at all.
	 */
	private void openRed(){
		String packetsid = receiveRedEntity.packetsid;
		if (!TextUtils.isEmpty(packetsid)) {
			mRedHandler.openRed(packetsid, new RedHandler.IOpenRedListener() {
				@Override
				public void onOpenRed(int status, String msg, ReceiveRedEntity mReceiveRedEntity) {
					received_red_btn.setEnabled(true);
					zProgressHUD.dismiss();
					if (status==0) {
						// Same one-to-one versus group rule as the details link, but applied to
						// the entity returned by the open call rather than the one passed in.
						if (mReceiveRedEntity.tcustId!=0 && mReceiveRedEntity.chatid==0) {
							Intent intent = new Intent(ReceiveRedDialogActivity.this,RedDetailPersonalActivity.class);
							intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(ReceiveRedDialogActivity.this,RedDetailActivity.class);
							intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
							startActivity(intent);
							finish();
						}
					} else {
						QYXApplication.showToast(msg);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
