/*
 * Loads a funds group's info when the screen starts and again after each successful pay or
 * collect, then draws the balance, the current collection and a record list filtered by the
 * selected tab. records and collectAmount are the state shared by getData, showRecords and the pay
 * button. The tabs only change selectedType and filter records that are already loaded, without a
 * new request. Pay asks for the payment password through WalletPay before it calls
 * FundsHandle.pay, and collect first checks the amount field through WalletPay.amount.
 */
package com.brivalio.qiyunxinim.activity.funds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 资金群的资金（extra chat_id，selected_type 1 群收款、2 入群费）：余额和两类记录；
 * 群收款页里成员缴纳当前的收款，群主发起新的收款
 */
public class FundsManageActivity extends BaseActivity {

	private String chatId;
	private int selectedType;
	private String collectAmount;
	private ArrayList<GetFundsChatAmountInvokeItem.FundsRecord> records = new ArrayList<>();
	private TextView collect_tab_tv, fee_tab_tv;
	private EditText amount_et;
	private ListView listView;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_funds_manage_layout);
		chatId = getIntent().getStringExtra("chat_id");
		// The default of 1 opens the collection tab when the extra is missing.
		selectedType = getIntent().getIntExtra("selected_type", 1);
		initView();
		initListener();
		backListener(amount_et);
		getData();
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.funds_title);
		collect_tab_tv = (TextView) findViewById(R.id.collect_tab_tv);
		fee_tab_tv = (TextView) findViewById(R.id.fee_tab_tv);
		amount_et = (EditText) findViewById(R.id.amount_et);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		collect_tab_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = 1;
				showRecords();
			}
		});
		fee_tab_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = 2;
				showRecords();
			}
		});
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// collectAmount is the value the last getData stored; the button is visible only
				// while that value is non-empty and unpaid.
				WalletPay.askPayPwd(FundsManageActivity.this, collectAmount, new PayPwdDialog.IPayPwdInputFinishListener() {
					@Override
					public void onPayPwdInputFinish(String payPwd) {
						zProgressHUD.show();
						FundsHandle.pay(chatId, payPwd, resultListener);
					}
				});
			}
		});
		findViewById(R.id.collect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null from WalletPay.amount means the input was rejected, and nothing is sent.
				String amount = WalletPay.amount(amount_et);
				if (amount != null) {
					zProgressHUD.show();
					FundsHandle.collect(chatId, amount, resultListener);
				}
			}
		});
	}

	/**
	 * Shared by pay and collect. The progress is dismissed first and any message is shown; only
	 * status 0 clears the input and reloads, so the balance, the records and the pay button show
	 * the new state.
	 */
	private final FundsHandle.IFundsResult resultListener = new FundsHandle.IFundsResult() {
		@Override
		public void onFundsResult(int status, String msg) {
			zProgressHUD.dismiss();
			if (!TextUtils.isEmpty(msg)) {
				QYXApplication.showToast(msg);
			}
			if (status == 0) {
				amount_et.setText("");
				getData();
			}
		}
	};

	private void getData() {
		FundsHandle.getChatFundsAmount(chatId, new FundsHandle.IGetChatFundsAmount() {
			@Override
			public void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result) {
				// A null result means no reply came back; the method returns without a message and
				// leaves the screen as it was.
				if (result == null) {
					return;
				}
				if (result.status != 0) {
					QYXApplication.showToast(result.msg);
					return;
				}
				collectAmount = result.amount;
				records = result.arrayList;
				((TextView) findViewById(R.id.left_amount_tv)).setText(MessageFormat.format(getResources().getString(R.string.funds_left), result.leftAmount));
				((TextView) findViewById(R.id.collect_tv)).setText(TextUtils.isEmpty(collectAmount) ? getResources().getString(R.string.funds_no_collect)
						: MessageFormat.format(getResources().getString(R.string.funds_collect_each), collectAmount));
				// Pay shows only when a collection is open and paid is 0; for example amount 20
				// with paid 1 hides it, and an empty amount hides it whatever paid is.
				findViewById(R.id.pay_btn).setVisibility(!TextUtils.isEmpty(collectAmount) && result.paid == 0 ? View.VISIBLE : View.GONE);
				// Shown only when isAdmin is 1.
				findViewById(R.id.admin_layout).setVisibility(result.isAdmin == 1 ? View.VISIBLE : View.GONE);
				showRecords();
			}
		});
	}

	/**
	 * Each call sets the tab colours and the collection panel, and builds a new adapter from
	 * records; for example records of types 1, 2 and 1 show two rows under tab 1 and one under tab
	 * 2.
	 */
	private void showRecords() {
		collect_tab_tv.setTextColor(getResources().getColor(selectedType == 1 ? R.color.red_text_color : R.color.the_color_normal));
		fee_tab_tv.setTextColor(getResources().getColor(selectedType == 2 ? R.color.red_text_color : R.color.the_color_normal));
		findViewById(R.id.collect_layout).setVisibility(selectedType == 1 ? View.VISIBLE : View.GONE);
		final ArrayList<GetFundsChatAmountInvokeItem.FundsRecord> shown = new ArrayList<>();
		for (GetFundsChatAmountInvokeItem.FundsRecord record : records) {
			if (record.type == selectedType) {
				shown.add(record);
			}
		}
		// The adapter gets the filtered copy, so records itself is never changed here.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public Object getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				GetFundsChatAmountInvokeItem.FundsRecord record = shown.get(position);
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_crowd_fund_record_layout, parent, false);
					// max_tv is hidden once, when the row is inflated; recycled rows keep it
					// hidden because nothing here shows it again.
					view.findViewById(R.id.max_tv).setVisibility(View.GONE);
				}
				((TextView) view.findViewById(R.id.name_tv)).setText(record.nickname);
				((TextView) view.findViewById(R.id.money_tv)).setText(MessageFormat.format(getResources().getString(R.string.red_size), record.amount));
				((TextView) view.findViewById(R.id.date_tv)).setText(record.createtime);
				return view;
			}
		});
	}
}
