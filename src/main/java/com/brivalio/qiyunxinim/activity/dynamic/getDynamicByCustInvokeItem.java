/*
 * Builds the request for one page of a customer's dynamics and parses the reply into a
 * getDynamicByCustInvokeItemResult. The constructor sets the URL; the base class later passes the
 * response body to DeserializeResult, and callers read the parsed object through getOutPut. The
 * result carries the page of dynamics plus the background picture hash and file id from the
 * dynamicsetting object.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getDynamicByCustInvokeItem extends BaseHttpInvokeItem {
	/**
	 * Gets the output.
	 * 
	 * @return the dynamics result.
	 */
	public getDynamicByCustInvokeItemResult getOutPut() {
		return (getDynamicByCustInvokeItemResult) GetResultObject();
	}

    public getDynamicByCustInvokeItem(int page, String cust_id) {
	// The page size is fixed at 12, and pageIndex is sent as given with no range check.
	String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/getDynamicByCust?pageIndex=" + page
		+ "&pageSize=12&custid=" + cust_id + "&" + APIConfiguration.getCustIdAndToken();
	this.SetUrl(url);
    }

	/**
	 * 重写父类的反序列化方法。
	 * 
	 * @param responseBody
	 *            当前Response得到的内容。
	 * @return InvokeResult.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		getDynamicByCustInvokeItemResult result = new getDynamicByCustInvokeItemResult();
		// 转成Json对象
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(responseBody);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonData == null) {
			// A body that is not valid JSON makes this method return null.
			result = null;
		} else {
			result.status = jsonData.optInt("status");
			result.msg = jsonData.optString("msg");
			JSONObject data = jsonData.optJSONObject("data");
			if (data != null) {
				// The background fields stay null when data or dynamicsetting is missing.
				JSONObject dynamicSetting = data.optJSONObject("dynamicsetting");
				if (dynamicSetting != null) {
					result.dynamicBgFileHash = dynamicSetting.optString("bgfilehash");
					result.dynamicBgFileId = dynamicSetting.optString("bgfileid");
				}
			}
			if (data != null) {
				if (data.has("list")) {
					JSONArray dynamicJSONA = data.optJSONArray("list");
					if (dynamicJSONA != null) {
						// dynamics stays null when list is absent or not an array, so callers must
						// check for null before reading it.
						result.dynamics = DynamicSerializer.deserializeDynamicEntitys(dynamicJSONA);
					}
				}
			}
		}
		return result;
	}

	public class getDynamicByCustInvokeItemResult extends HttpInvokeResult {
		public ArrayList<DynamicEntity> dynamics;
		public String dynamicBgFileHash;
		public String dynamicBgFileId;
	}
}
