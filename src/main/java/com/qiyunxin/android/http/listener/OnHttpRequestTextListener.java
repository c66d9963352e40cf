/*
 * Callbacks for HttpTextAsyncTask; with cache-then-network requests, OnSuccess or OnFail can fire
 * twice, first with fromCache true.
 */
package com.qiyunxin.android.http.listener;

import com.qiyunxin.android.http.net.HttpInvokeItem;

/** 文本请求的回调，在主线程上调用；fromCache 为真表示结果来自存下的应答副本 */
public interface OnHttpRequestTextListener {
	void OnSuccess(HttpInvokeItem item, boolean fromCache, String cachePath);

	void OnProgress(long total, long current);

	void OnFail(boolean fromCache, String reason);
}
