/*
 * Describes one server call. HttpTextAsyncTask reads the url, method and optional form params. A
 * subclass turns the response body into an object, which the task stores with SetResultObject just
 * before each callback.
 */
package com.qiyunxin.android.http.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** 一次服务端调用：地址、方法、表单参数，以及由子类解析出的结果 */
public abstract class HttpInvokeItem {
	String url;
	String method = "GET";
	HashMap<String, String> params;
	private Object result;

	public void SetUrl(String url) {
		this.url = url;
	}

	public void SetMethod(String method) {
		this.method = method;
	}

	/** 参数作为表单正文用 POST 发送 */
	public void SetRequestParams(HashMap<String, String> params) {
		this.params = params;
	}

	public Object GetResultObject() {
		return result;
	}

	void SetResultObject(Object result) {
		this.result = result;
	}

	/**
	 * Any exception thrown here reaches the listener as OnFail; on a cache-then-network request,
	 * it also keeps the new body from being saved.
	 */
	protected abstract Object DeserializeResult(String responseBody) throws Exception;

	/** 表单正文，没有参数时为 null */
	String FormBody() throws UnsupportedEncodingException {
		if (params == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
