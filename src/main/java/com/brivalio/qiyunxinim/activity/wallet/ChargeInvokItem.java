/*
 * Builds the request that charges the wallet from the bound card: only the amount, customer id and
 * token go into the URL, with no password, and the reply's status and msg are read into a
 * ChargeInvokItemResult.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从绑定的银行卡充值到钱包（经支付机构）
 */
public class ChargeInvokItem extends HttpInvokeItem {

	public ChargeInvokItemResult getOutput() {
		return (ChargeInvokItemResult) GetResultObject();
	}

	public ChargeInvokItem(String amount) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Purse/charge?amount=" + amount + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ChargeInvokItemResult result = new ChargeInvokItemResult();
		try {
			// On invalid JSON the exception is only printed, and the result is returned with its
			// initial values.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class ChargeInvokItemResult extends HttpInvokeResult {
	}
}
