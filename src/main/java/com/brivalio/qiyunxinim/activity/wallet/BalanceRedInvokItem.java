/*
 * Fetches the signed-in user's wallet balance. The constructor fixes the purse URL with the
 * customer id and token query, the HttpInvokeItem base runs the request, and DeserializeResult
 * turns the reply into a BalanceRedInvokItemResult that getOutput returns.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户余额
 */
public class BalanceRedInvokItem extends HttpInvokeItem {

	public BalanceRedInvokItemResult getOutput() {
		// DeserializeResult below returns this type on every path, including a parse failure.
		return (BalanceRedInvokItemResult) GetResultObject();
	}

	public BalanceRedInvokItem() {
		String url = APIConfiguration.getBaseUrl() + "Purse/Purse/purse?" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) {
		BalanceRedInvokItemResult result = new BalanceRedInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The opt readers fall back to defaults (status 0, msg ""), so a reply without a data
			// object leaves balance null and _haspaypassword 0.
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONObject dataJsonObject = jsonObject.optJSONObject("data");
			if (dataJsonObject != null) {
				result.balance = dataJsonObject.optString("amount");
				result._haspaypassword = dataJsonObject.optInt("_haspaypassword");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class BalanceRedInvokItemResult extends HttpInvokeResult {
		public String balance;// 余额
		public int _haspaypassword;// 是否有支付密码
	}
}
