/*
 * Shows a group the user has not joined yet, with its avatar, name and member count taken from the
 * launching intent, and lets the user ask to join it. The join button hands the group id to
 * GroupMangerHandler.autoJoinGroup. On status 0 the page opens the group chat and closes itself;
 * on any other status it shows the server's message as a toast. The activity adds itself to the
 * application's activity list on create and removes itself on destroy.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 还未加入群时显示的群信息页面
 *  */
public class NotJoinGroupActivity extends BaseActivity {
	/**
	 * Group id from the "chat_id" extra; when it is null or empty the join button does nothing.
	 */
	private String chatId;
	private String chatName;
	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private RoundImageView avatarIv;
	private TextView nameTv ;
	private TextView sizeTv;
	/**
	 * Member count for the size line, read as an int from the "cust_name" extra, defaulting to 0.
	 */
	private int custNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_not_join_group);
		chatId = getIntent().getStringExtra("chat_id");
		chatName = getIntent().getStringExtra("chat_name");
		custNum = getIntent().getIntExtra("cust_name", 0);
		// initView fills the views from chatId, chatName and custNum, so it must run after the
		// extras above are read.
		initView();
		initListener();
		backListener(null);
	}
	@Override
	protected void initView() {
		loading = findViewById(R.id.loading);
		avatarIv = (RoundImageView) findViewById(R.id.avatar_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		sizeTv = (TextView) findViewById(R.id.group_size_tv);
		((TextView) findViewById(R.id.title_textview)).setText("");
		avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
		nameTv.setText(chatName);
		// custNum is passed as argument 0 to the MessageFormat pattern held in the total_count
		// string.
		sizeTv.setText(MessageFormat.format(getResources().getString(R.string.total_count), custNum));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.apply_join_group_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no group id there is nothing to join, and the chat launch below parses
				// chatId as a long.
				if(!TextUtils.isEmpty(chatId)){
					joinGroup();
				}
			}
		});
	}

	private void joinGroup(){

		mGroupMangerHandler.autoJoinGroup(chatId, new GroupMangerHandler.IAutoJoinListener() {
			@Override
			public void onAutoJoinResult(int status, String msg) {
				// Status 0 means the join succeeded. chatId goes through Long.valueOf, so a
				// non-numeric id throws here.
				if(status == 0){
					//获得聊天界面
					ActivityHandle.startChat(NotJoinGroupActivity.this
							, Long.valueOf(chatId)
							, 2, 0, chatName, 0, null);
					// Finishing removes this page from the back stack, so leaving the chat does
					// not return to the not-joined screen.
					finish();
				}else if(!TextUtils.isEmpty(msg)){
					QYXApplication.showToast(msg);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
