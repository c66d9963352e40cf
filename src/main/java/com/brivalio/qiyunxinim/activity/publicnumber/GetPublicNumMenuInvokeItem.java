/*
 * Requests the menu of one public number, identified by its custid, and parses the reply.
 * DeserializeResult keeps the data object as text in dataJson and passes that text to
 * SerializerPublicNumMenu, which builds a list of PublicNumMenu. PublicNumHandle.getPublicNumMenu
 * constructs this item and reads getOutput once the request completes.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPublicNumMenuInvokeItem extends BaseHttpInvokeItem {

	public GetPublicNumMenuInvokeItem(String custid) {
		// The target custid goes in the query, and the caller's own customer id and token from
		// APIConfiguration follow it.
		String url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/publicNoMenu?custid="+custid+"&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseString) {
		GetPublicNumMenuInvokeItemResult getPublicNumMenuInvokeItemResult = new GetPublicNumMenuInvokeItemResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON leaves jsonObject null, so the result itself is null
		// instead of an object with a failing status.
		if(jsonObject == null) {
			getPublicNumMenuInvokeItemResult = null;
		} else {
			getPublicNumMenuInvokeItemResult.status = jsonObject.optInt("status");
			getPublicNumMenuInvokeItemResult.msg = jsonObject.optString("msg");

			int status = getPublicNumMenuInvokeItemResult.status;
			// Only status 0 parses the data. Any other status keeps the field defaults: an empty
			// menu list and an empty dataJson.
			if(status == 0) {
				JSONObject dataJsonObject = jsonObject.optJSONObject("data");
				if(dataJsonObject != null){
					// The data object is turned back into a string because the menu parser takes
					// text. The same string stays in dataJson for callers that need the raw menu.
					getPublicNumMenuInvokeItemResult.dataJson = dataJsonObject.toString();
					//获取数据
					getPublicNumMenuInvokeItemResult.arrayList = SerializerPublicNumMenu.desPublicNumMenus(getPublicNumMenuInvokeItemResult.dataJson);
				}
			}
		}
				
		return getPublicNumMenuInvokeItemResult;
	}

	@Override
	public GetPublicNumMenuInvokeItemResult getOutput() {
			return (GetPublicNumMenuInvokeItemResult)GetResultObject();
	}

	public class GetPublicNumMenuInvokeItemResult extends HttpInvokeResult {
		/**
		 * Initialised to an empty list, so a status-0 reply without a data object still gives
		 * callers a list.
		 */
		public ArrayList<PublicNumMenu> arrayList =new ArrayList<PublicNumMenu>();
		public String dataJson = "";
	}
	
}
