/*
 * Shows the peer, call type, room id and server of a call, all taken from the launching intent,
 * and closes when hang-up is tapped. The call is shown as video unless the intent's flag says
 * otherwise. The peer comes from the QyxMsg in the message extra, which must be present for
 * initView to work.
 */
package com.brivalio.qiyunxinim.activity.videochat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.pelvalor.android.protocol.QyxMsg;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 通话界面：媒体引擎和摄像头在这里没有，只显示对方、房间号和房间服务器（intent 的 data），挂断即关闭
 */
public class CallActivity extends BaseActivity {
	private QyxMsg message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the layout is built, so the display stays awake for as long as this window is
		// shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		QYXApplication.getInstance().addActivity(this);
		message = getIntent().getParcelableExtra("message");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		// 自己发起的呼叫对方是接收人，否则是发起人
		boolean mine = ("" + message.from_cust_id).equals(QYXApplication.getCustId());
		String peerId = "" + (mine ? message.to_cust_id : message.from_cust_id);
		// A remark name for the peer takes precedence; otherwise the name carried in the message
		// is used.
		String peerName = QYXApplication.config.getFriendsRemarkName(peerId);
		if (TextUtils.isEmpty(peerName)) {
			peerName = mine ? message.to_cust_name : message.from_cust_name;
		}
		((RoundImageView) findViewById(R.id.call_peer_avatar_iv)).SetUrl(APIConfiguration.getAvatarUrlNormal(peerId, 1));
		((TextView) findViewById(R.id.call_peer_name_tv)).setText(peerName);
		((TextView) findViewById(R.id.call_type_tv)).setText(
				getIntent().getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true) ? R.string.video_call : R.string.voice_call);
		((TextView) findViewById(R.id.call_room_tv)).setText(MessageFormat.format(getString(R.string.call_room),
				getIntent().getStringExtra("org.appspot.apprtc.ROOMID")));
		((TextView) findViewById(R.id.call_server_tv)).setText(MessageFormat.format(getString(R.string.call_server),
				getIntent().getDataString()));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.call_hang_up_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hanging up only finishes the activity.
				finish();
			}
		});
	}
}
