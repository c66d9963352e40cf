/*
 * AsyncTask that makes sure one URL is in HttpStreamCache, off the main thread, and returns the
 * cached path, or "" on failure.
 */
package com.qiyunxin.android.http.image;

import android.content.Context;
import android.os.AsyncTask;

import com.qiyunxin.android.http.cache.HttpStreamCache;

/** 后台把图片地址下载进 HttpStreamCache，之后按地址显示或分享时直接用本地文件 */
public class DownloadImageTask extends AsyncTask<String, Void, String> {

	public DownloadImageTask(Context context) {
	}

	@Override
	protected String doInBackground(String... urls) {
		// Only urls[0] is used; any extra URLs are ignored.
		return HttpStreamCache.getInstance().Download(urls[0]);
	}
}
