/*
 * Builds the SOS transfer request and parses its reply. Fund id, amount and memo are URL-encoded
 * into the query string along with the customer id and token. The pay password goes into a
 * separate request parameter map. DeserializeResult reads only status and msg from the reply.
 */
package com.brivalio.qiyunxinim.crowdfund;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * SOS紧急转账
 * 
 */
public class SOSTransferInvokItem extends HttpInvokeItem {

	public SOSTransferInvokItem(String fundid, String paypassword, String amount, String memo) {
		String baseUrl = APIConfiguration.getBaseUrl();
		String url = baseUrl + "Purse/Crowdfund/sosTransfer?fundid=" + encode(fundid) + "&amount=" + encode(amount) + "&memo=" + encode(memo) + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The pay password stays out of the URL and is handed to the base item through
		// SetRequestParams.
		mRequestParams.put("paypassword", paypassword);
		SetRequestParams(mRequestParams);
	}

	private static String encode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public SOSTransferInvokItemResult getOutput() {
		return (SOSTransferInvokItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		SOSTransferInvokItemResult mItemResult = new SOSTransferInvokItemResult();
		try {
			JSONObject json = new JSONObject(result);
			mItemResult.status = json.optInt("status");
			mItemResult.msg = json.optString("msg");
		} catch (JSONException e) {
			// If the JSON is malformed, the result still returns, with status 0 and msg null.
			e.printStackTrace();
		}
		return mItemResult;
	}

	/**
	 * 返回实体
	 * 
	 * 
	 */
	public class SOSTransferInvokItemResult {
		public int status;
		public String msg;
	}
}
