/*
 * Fetches the current user's tags together with their member friends and parses the JSON reply
 * into a result object holding status, message and a list of LabelEntity. The constructor fixes
 * the request URL. DeserializeResult receives the raw response text and walks the "data" array,
 * building each tag through desLabelEntity, which in turn builds each member through
 * desFriendEntitys. Callers read the parsed object back through getOutput.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取某人的标签列表
 */
public class GetLabelsInvokeItem extends BaseHttpInvokeItem {

	@Override
	public GetLabelsInvokeItemResult getOutput() {
		// Casts whatever the base class stores as the result, so callers must check for null.
		return (GetLabelsInvokeItemResult) super.GetResultObject();
	}

	/**
	 * 构造函数
	 * 
	 */
	public GetLabelsInvokeItem() {
		// Only the caller's id and token are sent, so the reply covers all of that user's tags.
		String urlString = APIConfiguration.getBaseUrl() + "Friend/Friend/getTags?" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(urlString);
	}

	@Override
	protected Object DeserializeResult(String result) {
		GetLabelsInvokeItemResult myResult = new GetLabelsInvokeItemResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text that is not valid JSON yields null rather than a result with default fields.
		if (jsonObject == null) {
			return null;
		} else {
			myResult.status = jsonObject.optInt("status");
			myResult.msg = jsonObject.optString("msg");
			// A missing "data" array leaves the list empty while status and msg are still filled
			// in.
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null) {
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					myResult.arrayList.add(desLabelEntity(jsonArray.optJSONObject(i)));
				}
			}
			return myResult;
		}
	}

	private LabelEntity desLabelEntity(JSONObject jsonObject) {
		LabelEntity labelEntity = new LabelEntity();
		// Missing keys fall back to 0 from optInt and an empty string from optString rather than
		// throwing.
		labelEntity.labelId = jsonObject.optInt("tagid");
		labelEntity.labelName = jsonObject.optString("tagname");
		JSONArray jsonArray = jsonObject.optJSONArray("custs");
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				labelEntity.arrayList.add(desFriendEntitys(jsonArray.optJSONObject(i)));
			}
		}
		return labelEntity;
	}

	private FriendEntity desFriendEntitys(JSONObject jsonObject) {
		FriendEntity friendEntity = new FriendEntity();
		friendEntity.cust_id = jsonObject.optString("custid");
		friendEntity.nick_name = jsonObject.optString("nickname");
		return friendEntity;
	}

	public class GetLabelsInvokeItemResult extends HttpInvokeResult {
		public ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	}
}
