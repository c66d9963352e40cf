/*
 * Callback receiving the local file path when a download succeeds.
 */
package com.brivalio.qiyunxinim.callback;

public interface OnDownloadGif {

	/**
	 * @category 文件下载成功的时候调用
	 */
	public void OnDownloadSuccess(String file_path);
}
