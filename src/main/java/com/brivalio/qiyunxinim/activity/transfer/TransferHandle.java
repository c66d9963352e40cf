/*
 * Turns the transfer and bill-detail requests into listener calls. Each sends its invoke item
 * through HttpRequestHandle.onBaseRequest. Each reports status -1 with the failure reason when no
 * result object comes back.
 */
package com.brivalio.qiyunxinim.activity.transfer;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

/**
 * 转账和账单详情的服务器调用；没有应答时 status 为 -1
 */
public class TransferHandle {

	public interface ITransferListener {
		void onTransferResult(int status, String msg);
	}

	/**
	 * The entity is null on -1, and also when the reply had no data object.
	 */
	public interface ITarsferListener {
		void getTarsferResult(int status, String msg, TransferEntity mTransferEntity);
	}

	public static void transfer(String custid, String amount, String memo, String paypassword, final ITransferListener listener) {
		HttpRequestHandle.onBaseRequest(new TransferInvokItem(custid, amount, memo, paypassword), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				HttpInvokeResult result = resultObject == null ? null : ((TransferInvokItem) resultObject).getOutput();
				// Status and message are chosen by the same null test, so -1 always comes with
				// failReason.
				listener.onTransferResult(result == null ? -1 : result.status, result == null ? failReason : result.msg);
			}
		});
	}

	public static void getTransferDetail(String turnoverid, final ITarsferListener listener) {
		HttpRequestHandle.onBaseRequest(new GetTransferDetailInvokItem(turnoverid), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject == null) {
					listener.getTarsferResult(-1, failReason, null);
					return;
				}
				GetTransferDetailInvokItem.GetTransferDetailInvokItemResult result = ((GetTransferDetailInvokItem) resultObject).getOutput();
				listener.getTarsferResult(result.status, result.msg, result.entity);
			}
		});
	}
}
