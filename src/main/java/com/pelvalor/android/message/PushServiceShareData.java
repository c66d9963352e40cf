/*
 * Eager singleton holding the push side's login id and token, both empty until setLoginInfo runs;
 * its accessors are synchronized on the instance, so values written on one thread are visible to
 * readers on another.
 */
package com.pelvalor.android.message;

/**
 * push 服务一侧的登录凭据：regRecvMsgCallback 时写入，推送服务调用的接口从这里取 _custid 与 _token
 */
public class PushServiceShareData {

	private static final PushServiceShareData instance = new PushServiceShareData();

	private String custId = "";
	private String token = "";

	public static PushServiceShareData getInstance() {
		return instance;
	}

	public synchronized void setLoginInfo(String custId, String token) {
		this.custId = custId;
		this.token = token;
	}

	public synchronized String getCustId() {
		return custId;
	}

	public synchronized String getToken() {
		return token;
	}
}
