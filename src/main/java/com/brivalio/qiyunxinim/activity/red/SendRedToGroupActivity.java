/*
 * Collects the count, amount and blessing, checks them, asks for the pay password for the total,
 * and creates the packet through RedHandler.createRed. What happens next depends on chatId. With a
 * chat id, the blessing and new packet id go back to the caller and the screen closes. Without
 * one, the id is kept in packetsid and a group picker opens; when the picker returns RESULT_OK,
 * this screen also closes with RESULT_OK. Subclasses switch to the one-packet ordinary form
 * through isPersonal.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.group.AddGroupMemberActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletPay;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.math.BigDecimal;

/**
 * 发红包：个数、金额、祝福语，输入支付密码后创建。从聊天打开（chat_id）时把 content、packetsid 交回聊天，
 * 由聊天发出红包消息；从红包首页打开（redType）时选一个群，由 RedHandler.sendRed 让服务器把红包发进群
 */
public class SendRedToGroupActivity extends BaseActivity {

	/**
	 * Non-null only when the screen was opened from a chat; it selects the return-to-chat path
	 * after creation.
	 */
	private String chatId;
	/** 1 拼手气（填总金额），2 普通（填单个金额） */
	private int redType;
	/** 已创建、还没发出的红包（选群时返回了） */
	private String packetsid;
	private String blessing;
	private EditText count_et, amount_et, memo_et;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_amount_layout);
		chatId = getIntent().getStringExtra("chat_id");
		// The personal form always uses type 2; otherwise the redType extra decides, defaulting to
		// 1.
		redType = isPersonal() ? 2 : getIntent().getIntExtra("redType", 1);
		initView();
		initListener();
		backListener(amount_et);
	}

	/** 单聊红包只有一个 */
	protected boolean isPersonal() {
		return false;
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.red);
		((TextView) findViewById(R.id.amount_label_tv)).setText(redType == 1 ? R.string.red_total_amount : R.string.red_single_amount);
		((Button) findViewById(R.id.submit_btn)).setText(R.string.red_put_money);
		findViewById(R.id.count_layout).setVisibility(isPersonal() ? View.GONE : View.VISIBLE);
		count_et = (EditText) findViewById(R.id.count_et);
		amount_et = (EditText) findViewById(R.id.amount_et);
		memo_et = (EditText) findViewById(R.id.memo_et);
		memo_et.setHint(R.string.red_default_content);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a packet exists, tapping again only reopens the group picker instead of
				// creating and paying for another packet.
				if (packetsid != null) {
					pickGroup();
				} else {
					create();
				}
			}
		});
	}

	private void create() {
		final String count = isPersonal() ? "1" : count_et.getText().toString().trim();
		// The count must be 1 to 999 with no leading zero: 0, 05 and 1000 are all refused.
		if (!count.matches("[1-9]\\d{0,2}")) {
			QYXApplication.showToast(R.string.red_count_error);
			return;
		}
		String amount = WalletPay.amount(amount_et);
		// A null amount means WalletPay.amount rejected the input, so nothing is sent.
		if (amount == null) {
			return;
		}
		// The server gets the total. For ordinary packets it is the single amount times the count,
		// e.g. 0.50 × 3 = 1.50; BigDecimal keeps the decimal digits exact.
		final String total = redType == 2 ? new BigDecimal(amount).multiply(new BigDecimal(count)).toPlainString() : amount;
		blessing = memo_et.getText().toString().trim();
		// An empty blessing falls back to the same default text that is shown as the hint.
		if (TextUtils.isEmpty(blessing)) {
			blessing = getResources().getString(R.string.red_default_content);
		}
		WalletPay.askPayPwd(this, total, new PayPwdDialog.IPayPwdInputFinishListener() {
			@Override
			public void onPayPwdInputFinish(String payPwd) {
				zProgressHUD.show();
				RedHandler.createRed(total, count, redType, blessing, payPwd, new RedHandler.ICreateRedListener() {
					@Override
					public void onCreateRed(int status, String msg, String id) {
						zProgressHUD.dismiss();
						// Any non-zero status, including -1 for no reply, just shows the message
						// and leaves the form for another try.
						if (status != 0) {
							QYXApplication.showToast(msg);
						} else if (chatId != null) {
							setResult(RESULT_OK, new Intent().putExtra("content", blessing).putExtra("packetsid", id));
							finish();
						} else {
							packetsid = id;
							pickGroup();
						}
					}
				});
			}
		});
	}

	/** 选好友建群或选已有的群；AddGroupMemberActivity 发出红包后以 RESULT_OK 返回 */
	private void pickGroup() {
		MsgRedModel red = new MsgRedModel();
		red.setPacketsid(packetsid);
		red.setContent(blessing);
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", red);
		// Request code 100 is the one onActivityResult waits for; the packet travels to the picker
		// as the forwardMsg parcel.
		Utils.startActivityForResult(this, AddGroupMemberActivity.class, bundle, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker is cancelled, this screen stays open with packetsid still set, so the next
		// tap goes straight back to the picker.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
