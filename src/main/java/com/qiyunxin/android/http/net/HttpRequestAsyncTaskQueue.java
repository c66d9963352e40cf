/*
 * Single shared queue that runs text and upload tasks on a fixed pool of worker threads; the tasks
 * themselves post their callbacks to the main thread.
 */
package com.qiyunxin.android.http.net;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.listener.OnUploadFileListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 请求队列：任务在后台线程池上运行，回调都在主线程 */
public class HttpRequestAsyncTaskQueue {
	private static final HttpRequestAsyncTaskQueue instance = new HttpRequestAsyncTaskQueue();
	/**
	 * At most four requests run at once, and later tasks wait in the pool's queue; daemon threads
	 * do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "qiyunxin-http");
		t.setDaemon(true);
		return t;
	});

	public static HttpRequestAsyncTaskQueue getInstance() {
		return instance;
	}

	public void AddTask(HttpTextAsyncTask task, OnHttpRequestTextListener listener) {
		executor.execute(() -> task.Run(listener));
	}

	public void AddTask(HttpUploadFileAsyncTask task, OnUploadFileListener listener) {
		executor.execute(() -> task.Run(listener));
	}
}
