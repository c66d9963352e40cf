/*
 * Shared by login and registration parsing: it saves the session only on success, but turns any
 * data object it gets into a user.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.serializations.QYXUserSerializer;

import org.json.JSONObject;

/**
 * 登录与注册的共同结果：data 为用户对象加 token、auth。成功（status 0，用户状态 0 或 1）时保存
 * cust_id、token、auth 并清除登出标记，MainActivity 下次启动即进入主界面。
 */
class LoginStore {

	static QYXUserEntity storeLogin(int status, JSONObject data) {
		if (data == null) {
			return null;
		}
		// Example: status 0 with data.status 2 saves nothing, yet the user is still deserialized
		// and returned.
		int userStatus = data.optInt("status");
		if (status == 0 && (userStatus == 0 || userStatus == 1)) {
			QYXApplication.getInstance().setLoginInfo(data.optString("custid"), data.optString("token"),
					data.optString("auth"));
			QYXApplication.setIsLogoutConfig(false);
		}
		return QYXUserSerializer.deserializeUser(data);
	}
}
