/*
 * Takes an amount and a memo for a transfer to the user in the cust_id extra, asks for the pay
 * password, and sends the transfer through TransferHandle.transfer. The header names the receiver
 * from the intent extras or, when no name was passed, from the local friend record. The progress
 * indicator stays up from password entry until the server answers.
 */
package com.brivalio.qiyunxinim.activity.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 转账给一个用户（extra cust_id，可带 cust_name、cust_account）：金额、说明、支付密码；
 * 服务器把转账消息发到双方的单聊
 */
public class TransferActivity extends BaseActivity {

	private String custId;
	private EditText amount_et, memo_et;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_amount_layout);
		custId = getIntent().getStringExtra("cust_id");
		initView();
		initListener();
		backListener(amount_et);
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.transfer);
		((TextView) findViewById(R.id.amount_label_tv)).setText(R.string.transfer_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.transfer);
		amount_et = (EditText) findViewById(R.id.amount_et);
		memo_et = (EditText) findViewById(R.id.memo_et);
		memo_et.setHint(R.string.transfer_memo);
		String name = getIntent().getStringExtra("cust_name");
		String account = getIntent().getStringExtra("cust_account");
		// The friend database is read only when no name came in; a found friend overrides both the
		// name and the account.
		FriendEntity friend = TextUtils.isEmpty(name) ? FriendDB.getFriend(custId) : null;
		if (friend != null) {
			// A remark name wins over the nickname, and the account shown is the friend's mobile.
			name = TextUtils.isEmpty(friend.remarks_name) ? friend.nick_name : friend.remarks_name;
			account = friend.mobile;
		}
		TextView tip_tv = (TextView) findViewById(R.id.tip_tv);
		// Falls back to custId when there is no name, and drops the brackets when there is no
		// account. With neither, the tip shows just the id followed by an empty second argument.
		tip_tv.setText(MessageFormat.format(getResources().getString(R.string.transfer_to),
				TextUtils.isEmpty(name) ? custId : name, TextUtils.isEmpty(account) ? "" : "(" + account + ")"));
		tip_tv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String amount = WalletPay.amount(amount_et);
				if (amount == null) {
					return;
				}
				WalletPay.askPayPwd(TransferActivity.this, amount, new PayPwdDialog.IPayPwdInputFinishListener() {
					@Override
					public void onPayPwdInputFinish(String payPwd) {
						zProgressHUD.show();
						// The memo is read when the password is entered, not when the amount was
						// checked.
						TransferHandle.transfer(custId, amount, memo_et.getText().toString().trim(), payPwd, new TransferHandle.ITransferListener() {
							@Override
							public void onTransferResult(int status, String msg) {
								zProgressHUD.dismiss();
								// Whatever message comes back is shown, success or not; an empty
								// one shows nothing.
								if (!TextUtils.isEmpty(msg)) {
									QYXApplication.showToast(msg);
								}
								// Only status 0 closes the screen; on failure the amount stays for
								// another try.
								if (status == 0) {
									finish();
								}
							}
						});
					}
				});
			}
		});
	}
}
