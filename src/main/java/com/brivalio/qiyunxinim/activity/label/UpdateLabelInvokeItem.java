/*
 * Builds the tag-edit request from the tag id, name and member ids, and parses the reply into
 * status and msg only. Callers read the parsed object through getOutput.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLabelInvokeItem extends BaseHttpInvokeItem {

	@Override
	public UpdateLabelInvokeItemResult getOutput() {
		return (UpdateLabelInvokeItemResult) super.GetResultObject();
	}

	/**
	 * 编辑标签
	 * 
	 * @param tagid
	 *            标签ID
	 * @param tagname
	 *            标签名字
	 * @param custids
	 *            成员ID
	 * 
	 */
	public UpdateLabelInvokeItem(int tagid, String tagname, String custids) {
		// Only the name is encoded, and custids is appended as given. For example, tag 7 gives a
		// query that starts with tagid=7&tagname= followed by the encoded name.
		String urlString = APIConfiguration.getBaseUrl() + "Friend/Friend/updateTag?tagid=" + tagid + "&tagname="
				+ StringUtils.encodeParams(tagname) + "&custids=" + custids + "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(urlString);
	}

	@Override
	protected Object DeserializeResult(String result) {
		UpdateLabelInvokeItemResult myResult = new UpdateLabelInvokeItemResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply that is not JSON yields null rather than a result with default fields.
		if (jsonObject == null) {
			return null;
		} else {
			myResult.status = jsonObject.optInt("status");
			myResult.msg = jsonObject.optString("msg");
			return myResult;
		}
	}

	/**
	 * Adds no fields of its own, so status and msg come from HttpInvokeResult.
	 */
	public class UpdateLabelInvokeItemResult extends HttpInvokeResult {
	}
}
