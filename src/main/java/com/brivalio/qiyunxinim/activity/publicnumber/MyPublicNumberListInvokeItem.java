/*
 * Requests one page of the public numbers the user follows and parses the reply. The constructor
 * fixes the page size at 12 and builds the URL. DeserializeResult reads status and msg and, for
 * status 0, converts the data array into PublicNumEntity objects through
 * DesPublicNumEntity.desEntities. PublicNumHandle.getPublicList creates one item per page and
 * reads getOutput.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublicNumberListInvokeItem extends BaseHttpInvokeItem {

	public MyPublicNumberListInvokeItem(int page) {
		// page is sent as pageIndex exactly as given. MyPublicNumberListActivity starts at 1, and
		// pageSize is fixed at 12 entries.
		String url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/publicNoList?pageIndex="+page+"&pageSize=12&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseString) {
		MyPublicNumberListInvokeItemResult myPublicNumberListInvokeItemResult = new MyPublicNumberListInvokeItemResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON makes the whole result null, which PublicNumHandle reports
		// as status -1 with a null list.
		if(jsonObject == null) {
			myPublicNumberListInvokeItemResult = null;
		} else {
			myPublicNumberListInvokeItemResult.status = jsonObject.optInt("status");
			myPublicNumberListInvokeItemResult.msg = jsonObject.optString("msg");

			int status = myPublicNumberListInvokeItemResult.status;
			// Only status 0 reads data. When data is missing or is not an array, arrayList keeps
			// its empty default, which the activity shows as no data on page 1.
			if(status == 0) {
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				if(jsonArray != null){
					//获取数据
					myPublicNumberListInvokeItemResult.arrayList = DesPublicNumEntity.desEntities(jsonArray);
				}
			}
		}
				
		return myPublicNumberListInvokeItemResult;
	}

	@Override
	public MyPublicNumberListInvokeItemResult getOutput() {
			return (MyPublicNumberListInvokeItemResult)GetResultObject();
	}

	public class MyPublicNumberListInvokeItemResult extends HttpInvokeResult {
		
		public ArrayList<PublicNumEntity> arrayList = new ArrayList<PublicNumEntity>();
	}
	
}
