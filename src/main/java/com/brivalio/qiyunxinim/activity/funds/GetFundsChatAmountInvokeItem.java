/*
 * Requests a funds group's info and parses the JSON reply into a
 * GetFundsChatAmountInvokeItemResult, which getOutput reads back from the stored result object.
 * Parsing uses the opt getters, so a missing key gives an empty string or 0 rather than an
 * exception. A body that is not valid JSON still returns a result, with its default fields.
 */
package com.brivalio.qiyunxinim.activity.funds;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 资金群的资金：余额、当前收款金额（空为没有收款）、我是不是群主、这次交了没有，以及收支记录
 */
public class GetFundsChatAmountInvokeItem extends HttpInvokeItem {

	public GetFundsChatAmountInvokeItem(String chatId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Funds/fundsInfo?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken());
	}

	public GetFundsChatAmountInvokeItemResult getOutput() {
		return (GetFundsChatAmountInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetFundsChatAmountInvokeItemResult result = new GetFundsChatAmountInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			// Without a data object only status and msg are filled, and the record list stays
			// empty.
			if (data != null) {
				result.leftAmount = data.optString("leftAmount");
				result.amount = data.optString("amount");
				result.isAdmin = data.optInt("_isadmin");
				result.paid = data.optInt("_paid");
				JSONArray list = data.optJSONArray("list");
				// The loop condition also covers a missing list; each row becomes one record, in
				// server order.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject row = list.optJSONObject(i);
					FundsRecord record = new FundsRecord();
					record.nickname = row.optString("nickname");
					record.amount = row.optString("amount");
					record.createtime = row.optString("createtime");
					record.type = row.optInt("type");
					result.arrayList.add(record);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 一笔进群资金的钱：type 1 群收款，2 入群费 */
	public static class FundsRecord {
		public String nickname;
		public String amount;
		public String createtime;
		public int type;
	}

	/**
	 * An inner class, so it is created through the enclosing item; arrayList starts empty so
	 * callers can loop over it without a null check.
	 */
	public class GetFundsChatAmountInvokeItemResult extends HttpInvokeResult {
		public String leftAmount;
		public String amount;
		public int isAdmin;
		public int paid;
		public ArrayList<FundsRecord> arrayList = new ArrayList<>();
	}
}
