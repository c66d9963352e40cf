/*
 * Asks the shake endpoint for one nearby user at a given coordinate and turns the JSON reply into
 * a GetShakePeopleInvokItemResult. The constructor builds the request URL. The HTTP base class
 * later hands the response body to DeserializeResult, and getOutput casts whatever that call
 * produced.
 */
package com.brivalio.qiyunxinim.activity.shake;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShakePeopleInvokItem extends HttpInvokeItem {
	public GetShakePeopleInvokItemResult getOutput() {
		return (GetShakePeopleInvokItemResult) GetResultObject();
	}

	public GetShakePeopleInvokItem(final String longitude, final String latitude) {
		// Longitude comes before latitude in the query, and the strings are inserted exactly as
		// the caller formatted them.
		final String url = APIConfiguration.getBaseUrl() + "Shake/Shake/shake?longitude=" + longitude + "&latitude=" + latitude + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetShakePeopleInvokItemResult result = new GetShakePeopleInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject jsonObject = json.optJSONObject("data");
			// Without a "data" object, sex stays 0 and the string fields stay null, while status
			// and msg are still filled.
			if (jsonObject != null) {
				result.sex = jsonObject.optInt("sex");
				result.distance = jsonObject.optString("distance");
				result.nickname = jsonObject.optString("nickname");
				result.custid = jsonObject.optString("custid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable body is reported as status 1, the failure code, so the activity shows
			// its no-match view.
			result.status = 1;
		}

		return result;
	}

	public class GetShakePeopleInvokItemResult{
		/**
		 * 0：成功
		 * 1：失败
		 */
		public int status;
		public String msg;
		public int sex;
		public String distance;
		public String nickname;
		public String custid;
	}

}
