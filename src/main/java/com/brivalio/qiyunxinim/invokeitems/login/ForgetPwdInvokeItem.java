/*
 * Builds a POST request that resets a password from a mobile number, an SMS verification code and
 * the new password, then parses the JSON reply into a status and a message.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 凭验证码重设密码
 */
public class ForgetPwdInvokeItem extends HttpInvokeItem {

	public class ForgetPwdInvokeItemResult {
		public int status;
		public String msg;
	}

	/**
	 * Casts the result object held by the base class to this item's result type.
	 */
	public ForgetPwdInvokeItemResult getOutput() {
		return (ForgetPwdInvokeItemResult) GetResultObject();
	}

	public ForgetPwdInvokeItem(String mobile, String code, String newPwd) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("vercode", code);
		mRequestParams.put("password", newPwd);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/forgetPwd");
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		ForgetPwdInvokeItemResult result = new ForgetPwdInvokeItemResult();
		JSONObject json = new JSONObject(responseBody);
		// optInt and optString give 0 and an empty string when a key is missing, so a reply with
		// no status reads the same as status 0.
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}
}
