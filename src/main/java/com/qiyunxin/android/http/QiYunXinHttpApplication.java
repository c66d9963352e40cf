/*
 * Holds one process-wide package name, set by initData and read by HttpStreamCache to build its
 * cache folder path, so initData must run before anything is cached.
 */
package com.qiyunxin.android.http;

import android.content.Context;

/** HTTP 库的全局设置：应用包名（缓存目录按它分开） */
public class QiYunXinHttpApplication {
	private static final QiYunXinHttpApplication instance = new QiYunXinHttpApplication();
	private String packageName = "";

	public static QiYunXinHttpApplication getInstance() {
		return instance;
	}

	public void initData(String packageName, Context context) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
