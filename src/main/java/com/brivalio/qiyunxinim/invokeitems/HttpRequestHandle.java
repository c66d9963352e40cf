/*
 * Queues an HttpInvokeItem on the shared async task queue and reduces its success and failure
 * callbacks to a single listener call. On success the listener receives the invoke item itself,
 * whose getOutput holds the parsed result, along with an empty message. On failure it receives
 * null plus the queue's boolean and message. Progress reports are ignored.
 */
package com.brivalio.qiyunxinim.invokeitems;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;

public class HttpRequestHandle {
	public interface IRequestResultListener {
		public void onResult(Object result, boolean success, String msg);
	}

	/**
	 * HttpRequestType is passed straight to SetRequestType. With a null listener the request still
	 * runs, but its outcome is discarded.
	 */
	public static void onBaseRequest(HttpInvokeItem httpInvokeItem, int HttpRequestType, final IRequestResultListener requestResultListener) {
		HttpTextAsyncTask dto = new HttpTextAsyncTask(httpInvokeItem);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(dto.SetRequestType(HttpRequestType), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem paramHttpInvokeItem, boolean paramBoolean, String paramString) {
				if (requestResultListener != null) {
					requestResultListener.onResult(paramHttpInvokeItem, paramBoolean, "");
				}
			}

			@Override
			public void OnFail(boolean failStatus, String paramString) {
				if (requestResultListener != null) {
					requestResultListener.onResult(null, failStatus, paramString);
				}
			}

			@Override
			public void OnProgress(long requestPos, long requestSize) {

			}

		});

	}

}
