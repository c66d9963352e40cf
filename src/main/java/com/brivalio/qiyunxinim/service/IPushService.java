/*
 * The two calls the app makes on the bound PushService: send a message with a result callback, and
 * hand over login details so the service reconnects with them.
 */
package com.brivalio.qiyunxinim.service;

import android.os.RemoteException;

import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

/**
 * PushService 交给 PushServiceConn 的 binder 接口（服务与应用在同一进程）
 */
public interface IPushService {

	int sendMessage(BaseContentModel model, SessionModel sessionModel, SendMsgCallBack sendMsgCallBack)
			throws RemoteException;

	/**
	 * PushService keeps only custId and token from these arguments, then closes and reopens the
	 * connection.
	 */
	void regRecvMsgCallback(String custId, String token, String auth) throws RemoteException;
}
