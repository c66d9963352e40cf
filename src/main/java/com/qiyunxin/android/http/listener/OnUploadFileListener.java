/*
 * Callbacks from HttpUploadFileAsyncTask, each carrying the task's key so one listener can serve
 * several uploads.
 */
package com.qiyunxin.android.http.listener;

/** 文件上传的回调，在主线程上调用；key 是任务创建时给的标识 */
public interface OnUploadFileListener {
	void OnSuccess(String key, String responseBody);

	void OnFail(String key, String reason);
}
