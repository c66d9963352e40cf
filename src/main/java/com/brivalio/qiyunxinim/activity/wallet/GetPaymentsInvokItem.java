/*
 * Requests one page of balance changes for a subject and turns the reply's data array into
 * PaymentEntity rows, which GetPaymentsInvokItemResult holds.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 余额变更明细，按科目筛选（空为全部），page 从 1 开始
 */
public class GetPaymentsInvokItem extends HttpInvokeItem {

	public GetPaymentsInvokItemResult getOutput() {
		return (GetPaymentsInvokItemResult) GetResultObject();
	}

	public GetPaymentsInvokItem(String subject, int page) {
		// Only subject goes through StringUtils.encodeParams; page is an int and is appended as
		// its decimal text.
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Purse/payments?subject=" + StringUtils.encodeParams(subject) + "&page=" + page
				+ "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetPaymentsInvokItemResult result = new GetPaymentsInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// If data is missing or is not an array, arrayList stays empty; the null check sits in
			// the loop condition, so the loop simply does not run.
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject row = array.optJSONObject(i);
				PaymentEntity entity = new PaymentEntity();
				entity.id = row.optInt("id");
				// Amounts and balances are kept exactly as the strings sent; nothing here parses
				// them as numbers.
				entity.amount = row.optString("amount");
				entity.createtime = row.optString("createtime");
				entity.tradeno = row.optString("tradeno");
				entity.leftamount = row.optString("leftamount");
				entity.subject = row.optString("subject");
				result.arrayList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetPaymentsInvokItemResult extends HttpInvokeResult {
		public ArrayList<PaymentEntity> arrayList = new ArrayList<>();
	}
}
