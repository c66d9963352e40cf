/*
 * Wraps one request that starts a crowdfund in a group chat: the constructor puts the chat id,
 * amount, memo and the caller's id and token into the URL, and DeserializeResult turns the JSON
 * reply into a result object that getOutput returns.
 */
package com.brivalio.qiyunxinim.crowdfund;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在群里发起众筹（互助金）：目标金额和说明
 */
public class CreateCrowdfundInvokItem extends HttpInvokeItem {

	public CreateCrowdfundInvokItem(String chatid, String amount, String memo) {
		// Only memo goes through encodeParams; chatid and amount are put into the URL as given.
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Crowdfund/createCrowdfund?chatid=" + chatid + "&amount=" + amount + "&memo="
				+ StringUtils.encodeParams(memo) + "&" + APIConfiguration.getCustIdAndToken());
	}

	public CreateCrowdfundInvokItemResult getOutput() {
		return (CreateCrowdfundInvokItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String result) {
		CreateCrowdfundInvokItemResult mItemResult = new CreateCrowdfundInvokItemResult();
		try {
			JSONObject json = new JSONObject(result);
			mItemResult.status = json.optInt("status");
			mItemResult.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			// Without a data object, crowdFundId and amount stay null while status and msg are
			// still filled.
			if (data != null) {
				mItemResult.crowdFundId = data.optString("fundid");
				mItemResult.amount = data.optString("amount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mItemResult;
	}

	public class CreateCrowdfundInvokItemResult extends HttpInvokeResult {
		public String crowdFundId;
		public String amount;
	}
}
