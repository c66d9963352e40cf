/*
 * Builds the createTag request URL from a label name and a comma-separated list of cust ids, and
 * parses the JSON reply into a result holding status and msg. The name is encoded with
 * StringUtils.encodeParams, custids is appended as given, and the cust id and token parameters
 * from APIConfiguration come last.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建标签（分组）
 *
 */
public class CreateLabelInvokeItem extends BaseHttpInvokeItem {
	/**
	 * custids is a comma-joined string such as "7,9".
	 */
	public CreateLabelInvokeItem(String tagname, String custids) {
		String url = APIConfiguration.getBaseUrl() + "Friend/Friend/createTag?tagname=" + StringUtils.encodeParams(tagname)
				+ "&custids=" + custids
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	public CreateLabelInvokeItemResult getOutput() {

		return (CreateLabelInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// A body that is not valid JSON yields null instead of a result. Missing fields become 0
		// and "" through optInt and optString.
		CreateLabelInvokeItemResult result = new CreateLabelInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		return result;

	}

	/**
	 * Adds no fields; status and msg are inherited from HttpInvokeResult.
	 */
	public class CreateLabelInvokeItemResult extends HttpInvokeResult {

	}
}
