/*
 * Charge screen built on the shared amount layout: WalletPay.amount validates the input,
 * WalletHandle.charge sends it, and WalletPay.done shows the reply and closes the page with
 * RESULT_OK on status 0.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

/**
 * 充值：从绑定的银行卡充到钱包，成功后以 RESULT_OK 返回让上一页重取余额
 */
public class ChargeActivity extends BaseActivity {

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
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the card label is fetched again after the user comes back
		// from the bank card page.
		WalletPay.showCard(this, (TextView) findViewById(R.id.card_tv));
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.charge);
		((TextView) findViewById(R.id.amount_label_tv)).setText(R.string.charge_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.charge);
		// The shared layout has a memo field that charging does not use.
		findViewById(R.id.memo_et).setVisibility(View.GONE);
		amount_et = (EditText) findViewById(R.id.amount_et);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = WalletPay.amount(amount_et);
				// A null amount means validation failed and WalletPay.amount has already shown the
				// toast, so no request is sent.
				if (amount != null) {
					zProgressHUD.show();
					WalletHandle.charge(amount, new WalletHandle.IChargeListener() {
						@Override
						public void onChargeResult(ChargeInvokItem.ChargeInvokItemResult result) {
							// The progress dialog is dismissed before done, because done may
							// finish the activity.
							zProgressHUD.dismiss();
							WalletPay.done(ChargeActivity.this, result);
						}
					});
				}
			}
		});
	}
}
