/*
 * Fetches the subjects the balance list can be filtered by. The URL carries only the customer id
 * and token, and the reply's data array becomes a list of strings.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 余额明细可筛选的科目
 */
public class GetSubjectListInvokItem extends HttpInvokeItem {

	public GetSubjectListInvokItemResult getOutput() {
		return (GetSubjectListInvokItemResult) GetResultObject();
	}

	public GetSubjectListInvokItem() {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Purse/subjects?" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetSubjectListInvokItemResult result = new GetSubjectListInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray array = json.optJSONArray("data");
			// Each element is read with optString in array order, so the list keeps the server's
			// order.
			for (int i = 0; array != null && i < array.length(); i++) {
				result.arrayList.add(array.optString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetSubjectListInvokItemResult extends HttpInvokeResult {
		/**
		 * The list starts empty, so callers can iterate over it even when the data array is
		 * missing or parsing failed.
		 */
		public ArrayList<String> arrayList = new ArrayList<>();
	}
}
