/*
 * Static helpers that send the wallet's server requests and hand the parsed results to listeners
 * supplied by the caller. Each helper builds an invoke item from its arguments and submits it.
 * Balance, charge, cash and payments go through HttpRequestAsyncTaskQueue, and subjects go through
 * HttpRequestHandle.onBaseRequest. On success the returned item is cast back to its type to read
 * its output. Balance, charge and cash only show a toast on failure and do not call their
 * listener, while payments and subjects report failure to the listener with status -1.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class WalletHandle {

	/**
	 * Receives the balance string, the reply status and the _haspaypassword value from the balance
	 * reply.
	 */
	public interface IGetBalanceResultListener {
		void onGetBalanceResult(String balance, int status, int haspaypassword);
	}

	public static void getBalance(
			final IGetBalanceResultListener mBalanceResultListener) {
		BalanceRedInvokItem mBalanceRedInvokItem = new BalanceRedInvokItem();
		// Request type 0 is used for balance, charge and cash; the payments and subject requests
		// use 4.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mBalanceRedInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnProgress(long total_bytes,
										   long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
										  String cacheFilePath) {

						BalanceRedInvokItem result = (BalanceRedInvokItem) item;
						BalanceRedInvokItem.BalanceRedInvokItemResult mToalResult = result
								.getOutput();
						// A reply without parsed output is dropped, and the listener is not
						// called.
						if (mToalResult != null) {
							mBalanceResultListener
									.onGetBalanceResult(
											mToalResult.balance,
											mToalResult.status,
											mToalResult._haspaypassword);
						}
					}
				});
	}

	/**
	 * Package-private, as is ICashListener. The result is null when the reply carries no parsed
	 * output.
	 */
	interface IChargeListener {
		void onChargeResult(ChargeInvokItem.ChargeInvokItemResult result);
	}

	/**
	 * Requests a recharge of amount, which is passed on as the string given. A failed request
	 * shows its reason as a toast and does not call the listener.
	 */
	public static void charge(String amount, final IChargeListener mChargeListener) {
		ChargeInvokItem mChargeInvokItem = new ChargeInvokItem(amount);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mChargeInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnProgress(long total_bytes,
										   long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
										  String cacheFilePath) {

						ChargeInvokItem result = (ChargeInvokItem) item;
						ChargeInvokItem.ChargeInvokItemResult mToalResult = result
								.getOutput();
						if (mToalResult != null) {
							mChargeListener.onChargeResult(mToalResult);
						} else {
							mChargeListener.onChargeResult(null);
						}
					}
				});

	}

	interface ICashListener {
		void onCashResult(CashInvokItem.CashInvokItemResult result);
	}

	/**
	 * Requests a withdrawal of amount, authorised by paypassword. Both strings go into
	 * CashInvokItem unchanged, and the listener gets null when the reply has no parsed output.
	 */
	public static void cash(String amount, String paypassword,
			final ICashListener mCashListener) {
		CashInvokItem mCashInvokItem = new CashInvokItem(amount, paypassword);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mCashInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnProgress(long total_bytes,
										   long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
										  String cacheFilePath) {

						CashInvokItem result = (CashInvokItem) item;
						CashInvokItem.CashInvokItemResult mToalResult = result
								.getOutput();
						if (mToalResult != null) {
							mCashListener.onCashResult(mToalResult);
						} else {
							mCashListener.onCashResult(null);
						}
					}
				});

	}

	public interface IGetPaymentsListResultListener {
		void onPaymentsResult(int status, String msg,
				ArrayList<PaymentEntity> arrayList);
	}

	/**
	 * Fetches one page of payment records for subject. Both values go into GetPaymentsInvokItem as
	 * given, so an empty subject is sent as empty.
	 */
	public static void getPaymentsList(String subject, int page,
			final IGetPaymentsListResultListener mIGetPaymentsListResultListener) {
		GetPaymentsInvokItem mGetPaymentsInvokItem = new GetPaymentsInvokItem(
				subject, page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mGetPaymentsInvokItem).SetRequestType(4),
				new OnHttpRequestTextListener() {

					// A failed payments request reports status -1 with the reason as the message
					// and a null list.
					@Override
					public void OnFail(boolean isCache, String reason) {
						mIGetPaymentsListResultListener.onPaymentsResult(-1,
								reason, null);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {

						GetPaymentsInvokItem result = (GetPaymentsInvokItem) item;
						GetPaymentsInvokItem.GetPaymentsInvokItemResult mToalResult = result
								.getOutput();
						if (mToalResult != null) {
							mIGetPaymentsListResultListener
									.onPaymentsResult(mToalResult.status,
											mToalResult.msg,
											mToalResult.arrayList);
						} else {
							// A reply without output becomes status -1 with an empty message.
							// StatementActivity handles it like any other failure but shows no
							// toast.
							mIGetPaymentsListResultListener.onPaymentsResult(
									-1, "", null);
						}
					}
				});

	}

	public interface IGetSubjectResultListener {
		void onSubjectResult(int status, String msg,
				ArrayList<String> arrayList);
	}

	/**
	 * Fetches the subject types offered in the statement filter. HttpRequestHandle reports both
	 * success and failure through a single onResult call.
	 */
	public static void getSubjectList(
			final IGetSubjectResultListener mIGetSubjectResultListener) {
		GetSubjectListInvokItem mGetSubjectListInvokItem = new GetSubjectListInvokItem();
		HttpRequestHandle.onBaseRequest(mGetSubjectListInvokItem, 4,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject,
							boolean isCache, String failReason) {

						// A missing result item and a result without output both give status -1,
						// with failReason as the message.
						if (resultObject != null) {
							GetSubjectListInvokItem result = (GetSubjectListInvokItem) resultObject;
							GetSubjectListInvokItem.GetSubjectListInvokItemResult mToalResult = result
									.getOutput();
							if (mToalResult != null) {
								mIGetSubjectResultListener.onSubjectResult(
										mToalResult.status, mToalResult.msg,
										mToalResult.arrayList);
							} else {
								mIGetSubjectResultListener.onSubjectResult(-1,
										failReason, null);
							}
						} else {
							mIGetSubjectResultListener.onSubjectResult(-1,
									failReason, null);
						}
					}
				});
	}
}
