/*
 * Callback receiving the local path of a finished file download.
 */
package com.brivalio.qiyunxinim.callback;

public interface IDownloadListener {
	/**
	 * 下载文件完成时调用的回调方法
	 */
	public void OnDownloadSuccess(String file_path);
}
