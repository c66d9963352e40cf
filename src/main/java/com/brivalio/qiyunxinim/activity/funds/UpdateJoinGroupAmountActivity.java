/*
 * Reuses the generic amount layout: it hides the count row and the memo, and relabels the title,
 * the label and the button for a join amount. On submit, WalletPay.amount checks the amount,
 * GroupMangerHandler.createGroup creates the group with the chosen member ids and name, and status
 * 0 opens the new chat. Any other status shows the server message if there is one, and the screen
 * stays open for another try.
 */
package com.brivalio.qiyunxinim.activity.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.group.AddGroupMemberActivity;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

/**
 * 建资金群的最后一步（extra cust_ids、chat_name）：填入群金额后创建，被邀请的人付了这笔钱才入群；
 * 创建后关掉选人页，打开群聊
 */
public class UpdateJoinGroupAmountActivity extends BaseActivity {

	private EditText amount_et;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_amount_layout);
		initView();
		initListener();
		backListener(amount_et);
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.funds_join_amount);
		((TextView) findViewById(R.id.amount_label_tv)).setText(R.string.funds_join_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.funds_create);
		findViewById(R.id.count_layout).setVisibility(View.GONE);
		findViewById(R.id.memo_et).setVisibility(View.GONE);
		amount_et = (EditText) findViewById(R.id.amount_et);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = WalletPay.amount(amount_et);
				// A null from WalletPay.amount means the amount was rejected, so no request
				// starts.
				if (amount == null) {
					return;
				}
				// Read when the button is tapped and kept final so the callback can use it to
				// title the new chat.
				final String chatName = getIntent().getStringExtra("chat_name");
				zProgressHUD.show();
				new GroupMangerHandler().createGroup(chatName, getIntent().getStringExtra("cust_ids"), amount,
						new GroupMangerHandler.IGroupManagerResultListener() {
							@Override
							public void onGroupManagerResult(int status, String msg, String chatId) {
								zProgressHUD.dismiss();
								if (status == 0) {
									startChat(chatId, chatName);
								} else if (!TextUtils.isEmpty(msg)) {
									QYXApplication.showToast(msg);
								}
							}
						});
			}
		});
	}

	/**
	 * Closes the member picker through its static reference if it is still set, then opens the
	 * chat and finishes this screen, so neither page stays behind the chat.
	 */
	private void startChat(String chatId, String chatName) {
		if (AddGroupMemberActivity.mAddGroupMemberActivity != null) {
			AddGroupMemberActivity.mAddGroupMemberActivity.finish();
		}
		SessionModel sessionModel = new SessionModel();
		// Long.valueOf throws on a chat id that is not a number, so a status 0 reply must carry a
		// numeric one.
		sessionModel.setSessionId(Long.valueOf(chatId));
		sessionModel.setSessionType(2);
		sessionModel.setOperationType(3);
		Bundle bundle = new Bundle();
		// The session travels as a parcelable under "session", and the group name goes as
		// stranger_name.
		bundle.putParcelable("session", sessionModel);
		bundle.putString("stranger_name", chatName);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		QYXApplication.IS_REFRESH_TOP_MSG = true;
		finish();
	}
}
