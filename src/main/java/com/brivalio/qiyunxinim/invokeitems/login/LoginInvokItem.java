/*
 * Builds a POST login request from an account and a password and parses the reply into a status, a
 * message and a user. Parsing also saves the session through LoginStore when the login succeeded.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手机号与密码登录；成功时保存登录信息（见 LoginStore）
 */
public class LoginInvokItem extends HttpInvokeItem {

	public class LoginInvokItemResult {
		public int status;
		public String msg;
		public QYXUserEntity user;
	}

	public LoginInvokItemResult getOutput() {
		return (LoginInvokItemResult) GetResultObject();
	}

	public LoginInvokItem(String account, String pwd) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("account", account);
		mRequestParams.put("password", pwd);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/login");
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		LoginInvokItemResult result = new LoginInvokItemResult();
		JSONObject json = new JSONObject(responseBody);
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		// data may be missing, and then storeLogin returns null and user stays null. A reply with
		// a failed status can still carry a user object.
		result.user = LoginStore.storeLogin(result.status, json.optJSONObject("data"));
		return result;
	}
}
