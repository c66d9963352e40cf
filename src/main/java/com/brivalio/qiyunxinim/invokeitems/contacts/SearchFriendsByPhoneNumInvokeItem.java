/*
 * Searches users by the given text and turns the reply's data array into a list of QYXUserEntity
 * through QYXUserSerializer. The constructor sends the encoded search text as username, followed
 * by the id-and-token query. DeserializeResult fills the result that getOutput returns.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.serializations.QYXUserSerializer;
import com.qiyunxin.android.http.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsByPhoneNumInvokeItem extends HttpInvokeItem {

	public class SearchFriendsByPhoneNumInvokeItemResult{
		public int status;
		public String msg;
		public ArrayList<QYXUserEntity> users;
		public long timeStamp;
	}

	public SearchFriendsByPhoneNumInvokeItemResult getOutput(){
		return (SearchFriendsByPhoneNumInvokeItemResult)GetResultObject();
	}

	public SearchFriendsByPhoneNumInvokeItem(String phoneNum) {
		String url = APIConfiguration.getBaseUrl()
				     + "Cust/Cust/search?username=" + StringUtils.encodeParams(phoneNum)+ "&"
					 + APIConfiguration.getCustIdAndToken();

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		SearchFriendsByPhoneNumInvokeItemResult result = new SearchFriendsByPhoneNumInvokeItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// users is filled only when data is a JSON array, whatever the status. A missing or
			// non-array data leaves users null, not an empty list.
			JSONArray json_user = json.optJSONArray("data");
			if(json_user!=null){
				result.users = QYXUserSerializer.deserializeUsers(json_user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
