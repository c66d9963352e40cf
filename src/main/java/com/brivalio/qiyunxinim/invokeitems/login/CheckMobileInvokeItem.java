/*
 * Posts the mobile number as the only form parameter to the check-mobile endpoint and parses the
 * reply into status and msg, which getOutput returns.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 检测手机号是否可以注册（status 0 表示可以）
 */
public class CheckMobileInvokeItem extends HttpInvokeItem {

	/**
	 * A plain holder, not an HttpInvokeResult subclass, so it declares its own status and msg.
	 */
	public class CheckMobileInvokeItemResult {
		public int status;
		public String msg;
	}

	public CheckMobileInvokeItemResult getOutput() {
		return (CheckMobileInvokeItemResult) GetResultObject();
	}

	public CheckMobileInvokeItem(String mobile) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", mobile);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/checkMobile");
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		CheckMobileInvokeItemResult result = new CheckMobileInvokeItemResult();
		JSONObject json = new JSONObject(responseBody);
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}
}
