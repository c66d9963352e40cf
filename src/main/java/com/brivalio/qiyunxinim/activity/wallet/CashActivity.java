/*
 * Withdraws an amount from the wallet. Once the amount passes WalletPay.amount and the pay
 * password is entered, WalletHandle.cash sends the request and WalletPay.done handles whatever
 * result comes back. The card line is refreshed on every resume. The balance tip appears only when
 * the caller passes a balance extra.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 提现：从钱包提到绑定的银行卡，要支付密码；成功后以 RESULT_OK 返回
 */
public class CashActivity extends BaseActivity {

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
		// Runs on each return to the foreground, so the card line reflects any change made while
		// another screen was open.
		WalletPay.showCard(this, (TextView) findViewById(R.id.card_tv));
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.cash);
		((TextView) findViewById(R.id.amount_label_tv)).setText(R.string.cash_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.cash);
		// Cash-out takes no memo, so the shared amount layout's memo field is hidden.
		findViewById(R.id.memo_et).setVisibility(View.GONE);
		amount_et = (EditText) findViewById(R.id.amount_et);
		String balance = getIntent().getStringExtra("balance");
		// No balance extra means no tip; the string is inserted as given, without any money
		// formatting.
		if (!TextUtils.isEmpty(balance)) {
			TextView tip_tv = (TextView) findViewById(R.id.tip_tv);
			tip_tv.setText(MessageFormat.format(getResources().getString(R.string.cash_balance), balance));
			tip_tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String amount = WalletPay.amount(amount_et);
				// A null amount means the input was rejected, and nothing further happens.
				if (amount != null) {
					WalletPay.askPayPwd(CashActivity.this, amount, new PayPwdDialog.IPayPwdInputFinishListener() {
						@Override
						public void onPayPwdInputFinish(String payPwd) {
							zProgressHUD.show();
							WalletHandle.cash(amount, payPwd, new WalletHandle.ICashListener() {
								@Override
								public void onCashResult(CashInvokItem.CashInvokItemResult result) {
									// The indicator is dismissed before the result is handled,
									// whether or not the request succeeded.
									zProgressHUD.dismiss();
									WalletPay.done(CashActivity.this, result);
								}
							});
						}
					});
				}
			}
		});
	}
}
