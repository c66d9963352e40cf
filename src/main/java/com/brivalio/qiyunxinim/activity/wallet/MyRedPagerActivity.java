/*
 * Shows the wallet balance and links to the statement, recharge and withdrawal screens. On
 * creation it asks WalletHandle.getBalance for the balance, writes it into my_money, keeps the
 * string in balance for the withdrawal screen, and hides the loading view through myHandler. When
 * any of the three screens returns RESULT_OK, the balance is fetched again.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

/**
 * 我的钱包
 */
public class MyRedPagerActivity extends BaseActivity {

	private TextView my_money;

	private View loading;

	/**
	 * Message 0 is the only one handled. It hides the loading view once a balance reply arrives,
	 * whatever its status.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_cash_layout);
		initView();
		backListener(null);
		initListener();
		getData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.red_wallet));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.red_balance_payments));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_money = (TextView) findViewById(R.id.my_money);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent mIntent = new Intent(MyRedPagerActivity.this,
								StatementActivity.class);
						MyRedPagerActivity.this.startActivityForResult(mIntent,
								100);
					}
				});

		findViewById(R.id.recharge_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent mIntent = new Intent(MyRedPagerActivity.this,
								ChargeActivity.class);
						MyRedPagerActivity.this.startActivityForResult(mIntent,
								100);
					}
				});

		findViewById(R.id.withdrawals_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent mIntent = new Intent(MyRedPagerActivity.this,
								CashActivity.class);
						// balance stays null until a fetch succeeds with status 0, so a tap before
						// that sends a null extra.
						mIntent.putExtra("balance", balance);
						MyRedPagerActivity.this.startActivityForResult(mIntent,
								100);
					}
				});
	}

	private String balance = null;

	/**
	 * Shows the loading view, then asks for the balance. WalletHandle calls back only when the
	 * request succeeds and yields parsed output, so loading is hidden only after such a reply.
	 */
	private void getData() {
		loading.setVisibility(View.VISIBLE);
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {
			@Override
			public void onGetBalanceResult(String balance, int status,
										   int haspaypassword) {

				// A non-zero status leaves the shown amount and the stored balance unchanged.
				// haspaypassword is not used here.
				if (status == 0) {
					MyRedPagerActivity.this.balance = balance;
					// The amount is shown after the ¥ sign as received: "12.50" becomes "¥12.50",
					// and an empty or null balance shows "¥0.00".
					if (TextUtils.isEmpty(balance)) {
						my_money.setText("\u00A50.00");
					} else {
						my_money.setText("\u00A5" + balance);
					}
				}

				myHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three screens are started with request code 100, and 101 is accepted too. Any other
		// code, or a result other than RESULT_OK, leaves the shown balance as it is.
		if (requestCode == 100 || requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				getData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}

}
