/*
 * Builds a POST registration request from a mobile number, a password and an SMS code. It parses
 * the reply the same way login does, into a status, a message and a user, and the session is saved
 * through LoginStore when registration succeeds.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手机号注册；成功即登录，与登录一样保存登录信息
 */
public class RegisterInvokeItme extends HttpInvokeItem {

	public class RegisterInvokeItmeResult {
		public int status;
		public String msg;
		public QYXUserEntity mQYXUserEntity;
	}

	public RegisterInvokeItmeResult getOutput() {
		return (RegisterInvokeItmeResult) GetResultObject();
	}

	public RegisterInvokeItme(String mobile, String pwd, String code) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("password", pwd);
		mRequestParams.put("vercode", code);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/register");
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		RegisterInvokeItmeResult result = new RegisterInvokeItmeResult();
		JSONObject json = new JSONObject(responseBody);
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		// The user goes into mQYXUserEntity here, while the login item names its field user. Both
		// come from the same storeLogin call, and both are null when the reply has no data object.
		result.mQYXUserEntity = LoginStore.storeLogin(result.status, json.optJSONObject("data"));
		return result;
	}
}
