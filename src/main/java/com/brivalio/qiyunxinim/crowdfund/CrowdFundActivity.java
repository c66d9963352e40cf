/*
 * Reads a target amount and an optional memo, asks CrowdFundHandle to create the crowdfund for the
 * chat passed in, and on success returns to the caller with RESULT_OK. The progress HUD is shown
 * before the request and dismissed first in the callback, whatever the outcome.
 */
package com.brivalio.qiyunxinim.crowdfund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

/**
 * 在群里发起众筹（extra chatid）：目标金额和说明；成功后把 memo、amount、fundid 交回聊天发出众筹消息
 */
public class CrowdFundActivity extends BaseActivity {

	private EditText amount_et, memo_et;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_amount_layout);
		initView();
		initListener();
		// Runs after initView so amount_et is already bound.
		backListener(amount_et);
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.crowdfund);
		((TextView) findViewById(R.id.amount_label_tv)).setText(R.string.crowdfund_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.crowdfund_start);
		amount_et = (EditText) findViewById(R.id.amount_et);
		memo_et = (EditText) findViewById(R.id.memo_et);
		memo_et.setHint(R.string.crowdfund_memo);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = WalletPay.amount(amount_et);
				// A null from WalletPay.amount means the input was rejected, so no request is
				// sent.
				if (amount == null) {
					return;
				}
				String text = memo_et.getText().toString().trim();
				// A blank memo falls back to the hint text, so the chat message always has a
				// description.
				final String memo = TextUtils.isEmpty(text) ? getResources().getString(R.string.crowdfund_memo) : text;
				zProgressHUD.show();
				CrowdFundHandle.createCrowdFund(getIntent().getStringExtra("chatid"), amount, memo, new CrowdFundHandle.ICreateCrowdFundLisenter() {
					@Override
					public void onCreateCFResult(int status, String msg, String crowdFundId, String amount) {
						zProgressHUD.dismiss();
						if (status == 0) {
							// Here amount is the callback's parameter, not the typed value, so the
							// amount sent back is the one the server returned.
							setResult(RESULT_OK, new Intent().putExtra("memo", memo).putExtra("amount", amount).putExtra("fundid", crowdFundId));
							finish();
						} else if (!TextUtils.isEmpty(msg)) {
							QYXApplication.showToast(msg);
						}
					}
				});
			}
		});
	}
}
