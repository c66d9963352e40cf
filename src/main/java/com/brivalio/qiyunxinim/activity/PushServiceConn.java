/*
 * Keeps one process-wide connection to PushService, held on the application context. With no
 * binder yet, startConn starts and binds the service, and onServiceConnected then calls startConn
 * again. That second call registers the logged-in account, unless the user has logged out or the
 * token is empty. stopChatService unbinds only when bindService had reported success, and then
 * stops the service.
 */
package com.brivalio.qiyunxinim.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.service.IPushService;
import com.brivalio.qiyunxinim.service.PushService;

/**
 * 与 PushService 的连接：启动、绑定、把登录信息交给它（它据此连上聊天服务器）、停止
 */
public class PushServiceConn implements ServiceConnection {

	private static PushServiceConn instance;

	private final Context mContext;

	// 绑定成功前为 null
	public IPushService pushService;

	private boolean bound;

	public static synchronized PushServiceConn getInstance(Context context) {
		if (instance == null) {
			instance = new PushServiceConn(context);
		}
		return instance;
	}

	public PushServiceConn(Context context) {
		// The application context lets the singleton outlive whichever activity first asked for
		// it.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void connPushService() {
		// bound keeps bindService's answer, so unbindService is only called for a binding that
		// really began.
		bound = mContext.bindService(new Intent(mContext, PushService.class), this, Context.BIND_AUTO_CREATE);
	}

	public void startChatService() {
		mContext.startService(new Intent(mContext, PushService.class));
		if (pushService == null) {
			connPushService();
		}
	}

	/** 已登录时让推送服务用当前帐号连接聊天服务器 */
	public void startConn() {
		if (pushService == null) {
			startChatService();
			return;
		}
		if (QYXApplication.getIsLogoutConfig() || TextUtils.isEmpty(QYXApplication.getAccessToken())) {
			return;
		}
		try {
			pushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken(),
					QYXApplication.getAccessAuth());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void stopChatService() {
		if (bound) {
			mContext.unbindService(this);
			bound = false;
		}
		pushService = null;
		mContext.stopService(new Intent(mContext, PushService.class));
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Any other binder type is ignored, and pushService stays null.
		if (service instanceof IPushService) {
			pushService = (IPushService) service;
			startConn();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Once the service is lost, the next startConn starts and binds it again.
		pushService = null;
	}
}
