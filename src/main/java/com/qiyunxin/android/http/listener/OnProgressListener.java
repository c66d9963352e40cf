/*
 * Image load callbacks that report success with a view, byte progress, or a failure reason.
 */
package com.qiyunxin.android.http.listener;

import android.view.View;

/** 图片加载进度的回调 */
public interface OnProgressListener {
	void OnSuccess(View view);

	void OnProgress(long total, long current);

	void OnFail(String reason);
}
