/*
 * Asks for one page of the caller's collections and turns the JSON reply into a list of MyCollect.
 * The constructor sets the address with the page index and a page size of 12. DeserializeResult
 * parses a reply body into a result with status, message and entries, and getOutput returns the
 * stored result as that type.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page (12 items, newest first) of my collections.
 */
public class GetCollectListInvokeItem extends BaseHttpInvokeItem {
	@Override
	public GetCollectListInvokeItemResult getOutput() {
		// The cast holds only while the stored result comes from DeserializeResult below.
		return (GetCollectListInvokeItemResult) GetResultObject();
	}

	public class GetCollectListInvokeItemResult extends HttpInvokeResult {
		public ArrayList<MyCollect> arrayList = new ArrayList<MyCollect>();
	}

	public GetCollectListInvokeItem(int page) {
		SetUrl(APIConfiguration.getBaseUrl() + "Collect/Collect/getCollectList?pageIndex=" + page + "&pageSize=12&"
				+ APIConfiguration.getCustIdAndToken());
	}

	/**
	 * Returns null when the body is not JSON.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		GetCollectListInvokeItemResult result = new GetCollectListInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			// A missing or non-array data field gives an empty list, not a failure, and a missing
			// field in an entry keeps optString's "" or optInt's 0.
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject o = data.optJSONObject(i);
				MyCollect collect = new MyCollect();
				collect.collectid = o.optString("collectid");
				collect.moduleid = o.optInt("moduleid");
				collect.targetid = o.optInt("targetid");
				collect.fcustid = o.optString("fcustid");
				collect.title = o.optString("title");
				collect.author = o.optString("author");
				collect.content = o.optString("content");
				collect.imgurl = o.optString("imgurl");
				collect.createtime = o.optString("createtime");
				result.arrayList.add(collect);
			}
		} catch (JSONException e) {
			return null;
		}
		return result;
	}
}
