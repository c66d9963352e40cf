/*
 * Requests one bill by its turnover id and parses the JSON reply into a result. The result holds
 * status and msg, plus a TransferEntity when a data object is present.
 */
package com.brivalio.qiyunxinim.activity.transfer;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按流水号取我的一笔账
 */
public class GetTransferDetailInvokItem extends HttpInvokeItem {

	public GetTransferDetailInvokItemResult getOutput() {
		return (GetTransferDetailInvokItemResult) GetResultObject();
	}

	public GetTransferDetailInvokItem(String turnoverid) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Transfer/transferDetail?turnoverid=" + turnoverid + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetTransferDetailInvokItemResult result = new GetTransferDetailInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			// Without a data object, entity stays null, and TransferHandle passes that null on to
			// its listener.
			if (data != null) {
				result.entity = new TransferEntity();
				result.entity.amount = data.optString("amount");
				result.entity.createtime = data.optString("createtime");
				result.entity.turnoverid = data.optString("turnoverid");
				result.entity.leftamount = data.optString("leftamount");
				result.entity.memo = data.optString("memo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetTransferDetailInvokItemResult extends HttpInvokeResult {
		public TransferEntity entity;
	}
}
