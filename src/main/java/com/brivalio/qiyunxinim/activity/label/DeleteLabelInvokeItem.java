/*
 * Builds the deleteTag request for one label id, with the cust id and token parameters appended.
 * It reads the JSON reply's status and msg into a result object, and getOutput returns whatever
 * DeserializeResult produced.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除标签（分组）
 *
 */
public class DeleteLabelInvokeItem extends BaseHttpInvokeItem {
	/**
	 * For example, tagid 12 gives "Friend/Friend/deleteTag?tagid=12&" after the base URL, followed
	 * by the cust id and token part.
	 */
	public DeleteLabelInvokeItem(int tagid) {
		String url = APIConfiguration.getBaseUrl() + "Friend/Friend/deleteTag?tagid=" + tagid
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	public DeleteLabelInvokeItemResult getOutput() {

		return (DeleteLabelInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteLabelInvokeItemResult result = new DeleteLabelInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An unparsable body makes the result null, so getOutput can return null.
		if (json == null) {
			result = null;
		} else {
			// Missing fields fall back to 0 and "".
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		return result;

	}

	/**
	 * Adds no fields of its own beyond HttpInvokeResult.
	 */
	public class DeleteLabelInvokeItemResult extends HttpInvokeResult {

	}
}
