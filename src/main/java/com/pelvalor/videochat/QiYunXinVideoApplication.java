package com.pelvalor.videochat;

import android.app.Application;

/**
 * 视频聊天模块的application
 */
public class QiYunXinVideoApplication extends Application {

	/**
	 * Static, so one timeout value is shared by every instance; the default is 8000 ms (8
	 * seconds).
	 */
	private static int HTTP_TIMEOUT_MS = 8000;

	private static QiYunXinVideoApplication mQiYunXinApplication = null;

	/**
	 * Returns the instance registered in onCreate; lazily creates one only if none has been
	 * registered yet.
	 */
	public static QiYunXinVideoApplication getInstance() {

		if (mQiYunXinApplication == null) {
			mQiYunXinApplication = new QiYunXinVideoApplication();
		}
		
		return mQiYunXinApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mQiYunXinApplication = this;
	}

	public void setHTTP_TIMEOUT_MS(int _HTTP_TIMEOUT_MS) {
		HTTP_TIMEOUT_MS = _HTTP_TIMEOUT_MS;
	}

	public int getHTTP_TIMEOUT_MS() {
		return HTTP_TIMEOUT_MS;
	}

}
