/*
 * Offers static calls that send crowdfund requests over HTTP and turn each reply into one call on
 * a listener the caller supplies. Each method builds an invoke item that carries the URL and
 * parses the reply, so callers pass only the arguments and a listener. Create and SOS transfer go
 * through HttpRequestHandle.onBaseRequest with 0 as the second argument. They report status and
 * msg, or -1 and the fail reason when there is no result object or no parsed output. The detail
 * request skips that helper, queues a text task directly and hands its listener the parsed result
 * or null.
 */
package com.brivalio.qiyunxinim.crowdfund;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

/**
 * crowdfund 处理类
 * 
 * 
 */
public class CrowdFundHandle {
	/**
	 * 创建众筹
	 * 
	 * @param chatid
	 * @param amount
	 * @param memo
	 * @param mICreateCrowdFundLisenter
	 */
	public static void createCrowdFund(String chatid, String amount, String memo, final ICreateCrowdFundLisenter mICreateCrowdFundLisenter) {
		// The item builds the request URL from these three values; this method adds only the
		// listener that maps the reply.
		CreateCrowdfundInvokItem temp = new CreateCrowdfundInvokItem(chatid, amount, memo);
		HttpRequestHandle.onBaseRequest(temp, 0, new HttpRequestHandle.IRequestResultListener() {
			/**
			 * 返回数据
			 */
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// A null result object means the request failed, and failReason is then the only
				// information passed on.
				if (resultObject != null) {
					CreateCrowdfundInvokItem mCreateCrowdfundInvokItem = ((CreateCrowdfundInvokItem) resultObject);
					CreateCrowdfundInvokItem.CreateCrowdfundInvokItemResult mResult = mCreateCrowdfundInvokItem.getOutput();
					// The result object is the same item that was sent, so its parsed output is
					// read back from it.
					if (mResult != null) {
						mICreateCrowdFundLisenter.onCreateCFResult(mResult.status, mResult.msg, mResult.crowdFundId, mResult.amount);
					} else {
						// A reply with no parsed output is reported like a failed request, with
						// status -1 and empty id and amount, so the listener handles both cases
						// the same way.
						mICreateCrowdFundLisenter.onCreateCFResult(-1, failReason, "", "");
					}
				} else {
					mICreateCrowdFundLisenter.onCreateCFResult(-1, failReason, "", "");
				}
			}
		});
	}

	/**
	 * SOS转账
	 * 
	 * @param fundid
	 * @param paypassword
	 * @param amount
	 * @param memo
	 * @param mISosTransferListener
	 */
	public static void sosTransfer(String fundid, String paypassword, String amount, String memo, final ISosTransferListener mISosTransferListener) {
		// The pay password goes to the item separately from the other values; the item keeps it
		// out of the URL.
		SOSTransferInvokItem temp = new SOSTransferInvokItem(fundid, paypassword, amount, memo);
		HttpRequestHandle.onBaseRequest(temp, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					SOSTransferInvokItem mSOSTransferInvokItem = ((SOSTransferInvokItem) resultObject);
					SOSTransferInvokItem.SOSTransferInvokItemResult mResult = mSOSTransferInvokItem.getOutput();
					if (mResult != null) {
						// Only status and msg reach the listener, because the parsed SOS reply
						// holds nothing else.
						mISosTransferListener.onSosTransferResult(mResult.status, mResult.msg);
					} else {
						mISosTransferListener.onSosTransferResult(-1, failReason);
					}

				} else {
					// As in createCrowdFund, -1 marks a local failure as opposed to a status sent
					// by the server.
					mISosTransferListener.onSosTransferResult(-1, failReason);
				}
			}
		});
	}

	/**
	 * 获取众筹详细信息
	 * 
	 * @param fundid
	 * @param mIGetCrowdFundDetailListener
	 */
	public static void getCrowdFundDetail(String fundid, final IGetCrowdFundDetailListener mIGetCrowdFundDetailListener) {
		GetCrowdfundInfoInvokItem temp = new GetCrowdfundInfoInvokItem(fundid);
		// This is the only one of the three calls that does not use HttpRequestHandle; it queues
		// an HttpTextAsyncTask with request type 4 and a full text listener.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(temp).SetRequestType(4), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				GetCrowdfundInfoInvokItem mGetCrowdfundInfoInvokItem = (GetCrowdfundInfoInvokItem) item;
				GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult mResult = mGetCrowdfundInfoInvokItem.getOutput();
				// The parsed result is passed on without a status check, so the listener must read
				// status itself to tell success from a server error.
				mIGetCrowdFundDetailListener.onGetCrowdFundDetailResult(mResult);
			}

			// Progress is ignored, because the listener has no callback for it.
			@Override
			public void OnProgress(long total_size, long loaded_size) {
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				// On failure the listener gets null and the reason is dropped, so null is the only
				// failure signal for this call.
				mIGetCrowdFundDetailListener.onGetCrowdFundDetailResult(null);
			}
		});
	}
	
	/**
	 * 创建众筹回调
	 * 
	 */
	public interface ICreateCrowdFundLisenter {
		/**
		 * 返回信息
		 * 
		 */
		void onCreateCFResult(int status, String msg, String crowdFundId, String amount);
	}

	/**
	 * SOS转账回调
	 * 
	 */
	public interface ISosTransferListener {
		/**
		 * 返回信息
		 * 
		 * @param status
		 * @param msg
		 */
		void onSosTransferResult(int status, String msg);
	}

	/**
	 * 获取众筹详细信息
	 * 
	 * 
	 */
	public interface IGetCrowdFundDetailListener {
		/**
		 * 返回结果
		 * 
		 * @param mGetCrowdfundInfoInvokItemResult
		 */
		void onGetCrowdFundDetailResult(GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult mGetCrowdfundInfoInvokItemResult);
	}

}
