/*
 * Static helpers shared by the wallet screens. amount validates input before any request is made.
 * askPayPwd checks the balance reply for a pay password and for enough funds before it shows the
 * pay-password dialog. showCard fills in a card label, and done reports a request's result.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.bankcard.BankCardHandle;
import com.brivalio.qiyunxinim.bankcard.MyBankCardActivity;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.pwd.SetPayPwdActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.sict.heshiuniversity.R;

import java.math.BigDecimal;

/**
 * 钱包页面共用：读金额框；付款前没设支付密码就去设置，余额不够就去充值，否则弹出支付密码框；
 * 显示绑定的银行卡（点开银行卡页）；提示结果，成功时以 RESULT_OK 关闭
 */
public class WalletPay {

	/** 金额框里的正数（最多两位小数）；不对时提示并返回 null */
	public static String amount(EditText editText) {
		String text = editText.getText().toString().trim();
		// Accepts 1 to 9 integer digits with an optional point and one or two decimals, and signum
		// rejects zero. For example, "12.5" passes, while "0.00", ".5" and "1.234" fail.
		if (text.matches("\\d{1,9}(\\.\\d{1,2})?") && new BigDecimal(text).signum() > 0) {
			return text;
		}
		QYXApplication.showToast(R.string.amount_error);
		return null;
	}

	public static void askPayPwd(final Activity activity, final String amount, final PayPwdDialog.IPayPwdInputFinishListener listener) {
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {
			@Override
			public void onGetBalanceResult(String balance, int status, int haspaypassword) {
				// A failed balance request shows nothing and leaves the payment unstarted.
				if (status != 0) {
					return;
				}
				// The password check comes first, so a user without a password is sent to set one
				// even when the balance is short. compareTo ignores scale: a balance of "10"
				// against an amount of "10.00" counts as equal and goes on to the password dialog,
				// while "10.00" against "12.5" is less and offers charging. balance must be a
				// decimal string, or new BigDecimal throws.
				if (haspaypassword != 1) {
					DialogUtility.showDialog(activity, R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, true,
							() -> activity.startActivity(new Intent(activity, SetPayPwdActivity.class)));
				} else if (new BigDecimal(balance).compareTo(new BigDecimal(amount)) < 0) {
					DialogUtility.showDialog(activity, R.string.insufficient_balance, R.string.sure, R.string.cancel, true,
							() -> activity.startActivity(new Intent(activity, ChargeActivity.class)));
				} else {
					PayPwdDialog.showBottomRedDialog(activity, listener);
				}
			}
		});
	}

	public static void showCard(final Activity activity, final TextView card_tv) {
		BankCardHandle.myBankCard(new BankCardHandle.IMyBankCardListener() {
			@Override
			public void onMyBankCardResult(int status, String msg, String bankname, String bankcard, String accountname) {
				if (status != 0) {
					return;
				}
				if (TextUtils.isEmpty(bankcard)) {
					card_tv.setText(R.string.add_bank_card);
				} else {
					// Only the last four characters are shown; Math.max keeps substring in range
					// for shorter numbers, so "12" is shown whole.
					card_tv.setText(bankname + " " + bankcard.substring(Math.max(0, bankcard.length() - 4)));
				}
				card_tv.setVisibility(View.VISIBLE);
				card_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, MyBankCardActivity.class));
					}
				});
			}
		});
	}

	public static void done(Activity activity, HttpInvokeResult result) {
		if (result == null) {
			return;
		}
		// The server's message is shown whatever the status; only status 0 closes the page with
		// RESULT_OK.
		if (!TextUtils.isEmpty(result.msg)) {
			QYXApplication.showToast(result.msg);
		}
		if (result.status == 0) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
