/*
 * Progress callback from FileUtils.download, called after each chunk on the downloading thread;
 * total is -1 when unknown.
 */
package com.qiyunxin.android.http.utils;

/** 下载进度：总字节数与已下载字节数 */
public interface IDownloadProgress {
	void onProgress(long total, long downTotal);
}
