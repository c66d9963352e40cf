/*
 * Asks the server to clear the current user's stored location and parses the reply into a status
 * code and a message. The request URL carries the user id and token from APIConfiguration.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearLocationInvokeItem extends BaseHttpInvokeItem {

	@Override
	public ClearLocationInvokeItemResult getOutput() {
		return (ClearLocationInvokeItemResult) this.GetResultObject();
	}

	public ClearLocationInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Nearby/Nearby/clearLocation?"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ClearLocationInvokeItemResult output = new ClearLocationInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A body that is not valid JSON gives a null result, which callers check before reading
		// status.
		if (json == null) {
			output = null;
		} else {
			// optInt gives 0 when the key is missing, so a reply without a status reads the same
			// as status 0.
			output.status = json.optInt("status");
			output.msg = json.optString("msg");

		}
		return output;
	}

	public class ClearLocationInvokeItemResult extends HttpInvokeResult {
		public int status;
		public String msg;
		public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
	}
}
