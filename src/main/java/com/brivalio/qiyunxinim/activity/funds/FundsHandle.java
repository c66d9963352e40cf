/*
 * Static entry points for funds-group requests; each builds an invoke item and passes it to
 * HttpRequestHandle.onBaseRequest with 0 as the second argument. getChatFundsAmount hands the full
 * parsed result to its listener, while collect and pay share request, which reduces the answer to
 * status and msg.
 */
package com.brivalio.qiyunxinim.activity.funds;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

/**
 * 资金群的服务器调用：取资金、发起收款、缴纳收款；没有应答时结果为 null、status 为 -1
 */
public class FundsHandle {

	public interface IGetChatFundsAmount {
		void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result);
	}

	public interface IFundsResult {
		void onFundsResult(int status, String msg);
	}

	public static void getChatFundsAmount(String chatId, final IGetChatFundsAmount listener) {
		HttpRequestHandle.onBaseRequest(new GetFundsChatAmountInvokeItem(chatId), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// Null means no result object at all; a server-side error still arrives as a
				// non-null result with its own status.
				listener.onGetFundsAmount(resultObject == null ? null : ((GetFundsChatAmountInvokeItem) resultObject).getOutput());
			}
		});
	}

	public static void collect(String chatId, String amount, IFundsResult listener) {
		request(new FundsCollectInvokeItem(chatId, amount), listener);
	}

	public static void pay(String chatId, String paypassword, IFundsResult listener) {
		request(new FundsPayInvokeItem(chatId, paypassword), listener);
	}

	private static void request(BaseHttpInvokeItem item, final IFundsResult listener) {
		HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
				// Without a result the listener gets status -1 and failReason as the message, so
				// the screen can still show why the request failed.
				listener.onFundsResult(result == null ? -1 : result.status, result == null ? failReason : result.msg);
			}
		});
	}
}
