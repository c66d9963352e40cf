/*
 * Sends one local file as a multipart/form-data POST with a single file part. The response text,
 * or a failure reason, is returned through the listener on the main thread.
 * HttpRequestAsyncTaskQueue calls Run on a pool thread.
 */
package com.qiyunxin.android.http.net;

import android.os.Handler;
import android.os.Looper;

import com.qiyunxin.android.http.listener.OnUploadFileListener;
import com.qiyunxin.android.http.utils.StreamUtility;
import com.qiyunxin.android.http.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 文件上传任务：把本地文件作为表单字段 formField 以 multipart POST 发到 url */
public class HttpUploadFileAsyncTask {
	/**
	 * The boundary separates parts in the body, so it must not occur inside the uploaded file's
	 * bytes.
	 */
	private static final String BOUNDARY = "----QiYunXinFormBoundary7d03135102b8";
	private final String key;
	private final String filePath;
	private final String url;
	private final String formField;

	public HttpUploadFileAsyncTask(String key, String filePath, String url, String formField) {
		this.key = key;
		this.filePath = filePath;
		this.url = url;
		this.formField = formField;
	}

	/** 在后台线程运行，应答正文或失败原因转到主线程 */
	void Run(OnUploadFileListener listener) {
		// The handler is bound to the main looper, so both callbacks run there even though Run
		// executes on a pool thread.
		Handler handler = new Handler(Looper.getMainLooper());
		try {
			String body = Upload();
			handler.post(() -> listener.OnSuccess(key, body));
		} catch (Exception e) {
			String reason = e.toString();
			handler.post(() -> listener.OnFail(key, reason));
		}
	}

	private String Upload() throws IOException {
		File file = new File(filePath);
		HttpURLConnection con = (HttpURLConnection) new URL(StringUtils.encodeUrl(url)).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try (OutputStream out = con.getOutputStream(); InputStream in = new FileInputStream(file)) {
			// The part header names the form field and the file's base name; the blank line from
			// the double CRLF comes before the raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			StreamUtility.copy(in, out);
			// The CRLF ends the file data, and the boundary followed by "--" closes the multipart
			// body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		// Reading the status completes the request; a non-200 status becomes OnFail with a reason
		// such as "java.io.IOException: HTTP 500", and a missing file fails earlier with its own
		// exception.
		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
		try (InputStream in = con.getInputStream()) {
			return StreamUtility.readStream(in);
		}
	}
}
