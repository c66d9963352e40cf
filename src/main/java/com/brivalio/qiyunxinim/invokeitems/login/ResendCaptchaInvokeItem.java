/*
 * Builds a POST that asks the server to send a verification SMS to a mobile number with template
 * tplid, then parses the status, the message and any code the reply returns.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 发送手机验证码（tplid 为短信模板）
 */
public class ResendCaptchaInvokeItem extends HttpInvokeItem {

	public class ResendCaptchaResult {
		public int status;
		public String msg;
		public String vercode;
	}

	public ResendCaptchaResult getOutput() {
		return (ResendCaptchaResult) GetResultObject();
	}

	public ResendCaptchaInvokeItem(String phone, int tplid) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", phone);
		// The int template id is sent as its decimal string, so 2 becomes "2".
		mRequestParams.put("tplid", "" + tplid);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/sendCaptcha");
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		ResendCaptchaResult result = new ResendCaptchaResult();
		JSONObject json = new JSONObject(responseBody);
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		JSONObject data = json.optJSONObject("data");
		// A reply without a data object gives an empty vercode instead of null.
		result.vercode = data == null ? "" : data.optString("vercode");
		return result;
	}
}
