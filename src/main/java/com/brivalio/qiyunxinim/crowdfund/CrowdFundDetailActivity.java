/*
 * Loads one crowdfund by the fundid extra and fills the header and the contributor list from the
 * server reply; getData runs again after each successful contribution so totals and records
 * refresh. A contribution passes three steps, amount check, pay-password dialog, then
 * CrowdFundHandle.sosTransfer, each started from the previous step's callback.
 */
package com.brivalio.qiyunxinim.crowdfund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 众筹详情（extra fundid）：发起人、说明、目标和已筹金额、资助记录；群里其他人可以输入金额和支付密码资助
 */
public class CrowdFundDetailActivity extends BaseActivity {

	private String fundid;
	private EditText amount_et;
	private ListView listView;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_crowd_fund_detail_layout);
		// Read before getData, which sends this id; it stays fixed for the activity's life.
		fundid = getIntent().getStringExtra("fundid");
		initView();
		initListener();
		backListener(amount_et);
		// Called last so the list and other views used by the callback are already bound.
		getData();
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.crowdfund_detail);
		amount_et = (EditText) findViewById(R.id.amount_et);
		listView = (ListView) findViewById(R.id.listview);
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
				WalletPay.askPayPwd(CrowdFundDetailActivity.this, amount, new PayPwdDialog.IPayPwdInputFinishListener() {
					@Override
					public void onPayPwdInputFinish(String payPwd) {
						zProgressHUD.show();
						CrowdFundHandle.sosTransfer(fundid, payPwd, amount, "", new CrowdFundHandle.ISosTransferListener() {
							@Override
							public void onSosTransferResult(int status, String msg) {
								zProgressHUD.dismiss();
								// The server message is shown for success and failure alike.
								if (!TextUtils.isEmpty(msg)) {
									QYXApplication.showToast(msg);
								}
								// Only on success is the input cleared and the whole detail
								// fetched again, replacing the list adapter.
								if (status == 0) {
									amount_et.setText("");
									getData();
								}
							}
						});
					}
				});
			}
		});
	}

	private void getData() {
		CrowdFundHandle.getCrowdFundDetail(fundid, new CrowdFundHandle.IGetCrowdFundDetailListener() {
			@Override
			public void onGetCrowdFundDetailResult(GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult result) {
				// A null result does nothing: the screen keeps its previous contents and no toast
				// appears.
				if (result == null) {
					return;
				}
				if (result.status != 0) {
					QYXApplication.showToast(result.msg);
					return;
				}
				((RoundedImageView) findViewById(R.id.user_iv)).SetUrl(APIConfiguration.getAvatarUrlNormal(result.custid, 1));
				((TextView) findViewById(R.id.name_tv)).setText(result.nickname);
				((TextView) findViewById(R.id.memo_tv)).setText(result.memo);
				((TextView) findViewById(R.id.amount_tv)).setText(MessageFormat.format(getResources().getString(R.string.crowdfund_target), result.amount));
				((TextView) findViewById(R.id.fundamount_tv)).setText(MessageFormat.format(getResources().getString(R.string.crowdfund_raised), result.fundamount));
				// Example: sosstatus 0 and a viewer other than custid shows the pay area; the
				// creator, or any other sosstatus, hides it.
				boolean canGive = result.sosstatus == 0 && !result.custid.equals(QYXApplication.getCustId());
				findViewById(R.id.pay_layout).setVisibility(canGive ? View.VISIBLE : View.GONE);
				// A fresh adapter on each load wraps the list from this reply; the old one is
				// dropped.
				listView.setAdapter(new RecordAdapter(result.arrayList));
			}
		});
	}

	/** 资助记录：名字、金额、时间，资助最多的有标记 */
	private class RecordAdapter extends BaseAdapter {
		/**
		 * Keeps the reply's list by reference, not a copy.
		 */
		private final ArrayList<CFRecordEntity> records;

		RecordAdapter(ArrayList<CFRecordEntity> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CFRecordEntity record = records.get(position);
			// A reused row is refilled in full below, including max_tv, so it never keeps an old
			// badge.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_crowd_fund_record_layout, parent, false);
			}
			((TextView) view.findViewById(R.id.name_tv)).setText(record.nickname);
			((TextView) view.findViewById(R.id.money_tv)).setText(MessageFormat.format(getResources().getString(R.string.red_size), record.amount));
			((TextView) view.findViewById(R.id.date_tv)).setText(record.createtime);
			// Only ismax exactly 1 shows the badge; any other value hides it.
			view.findViewById(R.id.max_tv).setVisibility(record.ismax == 1 ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
