/*
 * Single-method callback for an owner to react when a reload is requested.
 */
package com.qiyunxin.android.http.listener;

/** 点击“重新加载”的回调 */
public interface OnClickRefreshListener {
	void OnClickRefresh();
}
