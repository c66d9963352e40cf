/*
 * Builds the wallet cash-out request: the amount goes into the query string with the customer id
 * and token, the pay password goes into the request parameters, and the reply's status and msg are
 * read into a CashInvokItemResult, which getOutput returns.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 从钱包提现到绑定的银行卡（经支付机构），要支付密码
 */
public class CashInvokItem extends HttpInvokeItem {

	public CashInvokItemResult getOutput() {
		return (CashInvokItemResult) GetResultObject();
	}

	public CashInvokItem(String amount, String paypassword) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Purse/cash?amount=" + amount
				+ "&" + APIConfiguration.getCustIdAndToken());
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("paypassword", paypassword);
		SetRequestParams(mRequestParams);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CashInvokItemResult result = new CashInvokItemResult();
		try {
			// If the body is not valid JSON, the exception is only printed and the result keeps
			// its initial field values. optInt gives 0 and optString gives an empty string when a
			// key is missing.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class CashInvokItemResult extends HttpInvokeResult {
	}
}
