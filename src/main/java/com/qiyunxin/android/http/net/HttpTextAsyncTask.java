/*
 * Runs one HttpInvokeItem request on a pool thread and posts outcomes to the main thread. For
 * request type 4, the cache key is the url plus the form body. Any stored copy is delivered first;
 * then the network body is parsed, saved over the copy and delivered. Other types go straight to
 * the network. POST is used whenever there is a form body or the method says POST.
 */
package com.qiyunxin.android.http.net;

import android.os.Handler;
import android.os.Looper;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.utils.StreamUtility;
import com.qiyunxin.android.http.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 文本请求任务：类型 0 只取网络；类型 4 先交上次存下的应答（fromCache=true），再取网络（false）并存下新应答 */
public class HttpTextAsyncTask {
	private static final int TYPE_CACHE_THEN_NETWORK = 4;
	private final HttpInvokeItem item;
	/**
	 * Defaults to 0; any value other than 4 skips the cache entirely.
	 */
	private int requestType;

	public HttpTextAsyncTask(HttpInvokeItem item) {
		this.item = item;
	}

	public HttpTextAsyncTask SetRequestType(int requestType) {
		this.requestType = requestType;
		return this;
	}

	/** 在后台线程运行，结果与失败都转到主线程 */
	void Run(OnHttpRequestTextListener listener) {
		try {
			String form = item.FormBody();
			File cacheFile = null;
			String cachePath = null;
			if (requestType == TYPE_CACHE_THEN_NETWORK) {
				// Putting the form body in the key keeps separate copies for the same url with
				// different params; a newline separates the two parts.
				cacheFile = HttpStreamCache.getInstance().GetFile(item.url + "\n" + form);
				cachePath = cacheFile.getAbsolutePath();
				if (cacheFile.exists()) {
					DeliverCached(listener, cacheFile);
				}
			}
			String body = Request(form);
			// The body is parsed before saving, so a response the subclass cannot parse is never
			// stored and the old copy stays.
			Object result = item.DeserializeResult(body);
			if (cacheFile != null) {
				HttpStreamCache.getInstance().Save(cacheFile, body);
			}
			Deliver(listener, result, false, cachePath);
		} catch (Exception e) {
			// A cached delivery may already have been posted, so a listener can see OnSuccess with
			// fromCache true followed by OnFail with false.
			Fail(listener, false, e);
		}
	}

	private void DeliverCached(OnHttpRequestTextListener listener, File cacheFile) {
		try (InputStream in = new FileInputStream(cacheFile)) {
			Deliver(listener, item.DeserializeResult(StreamUtility.readStream(in)), true, cacheFile.getAbsolutePath());
		} catch (Exception e) {
			Fail(listener, true, e);
		}
	}

	private void Fail(OnHttpRequestTextListener listener, boolean fromCache, Exception e) {
		String reason = e.toString();
		new Handler(Looper.getMainLooper()).post(() -> listener.OnFail(fromCache, reason));
	}

	/** 结果在主线程上放进 item 再回调，先后两次交付互不覆盖 */
	private void Deliver(OnHttpRequestTextListener listener, Object result, boolean fromCache, String cachePath) {
		// The result is set inside the posted runnable, so each callback reads the result that
		// belongs to it even though both deliveries share one item.
		new Handler(Looper.getMainLooper()).post(() -> {
			item.SetResultObject(result);
			listener.OnSuccess(item, fromCache, cachePath);
		});
	}

	private String Request(String form) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(StringUtils.encodeUrl(item.url)).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		if (form != null || "POST".equalsIgnoreCase(item.method)) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				// A POST without params still writes an empty body.
				out.write((form == null ? "" : form).getBytes("UTF-8"));
			}
		}
		int code = con.getResponseCode();
		// Any status other than 200, including other 2xx codes, becomes an IOException and then
		// OnFail, with a reason such as "java.io.IOException: HTTP 404".
		if (code != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new IOException("HTTP " + code);
		}
		try (InputStream in = con.getInputStream()) {
			return StreamUtility.readStream(in);
		}
	}
}
