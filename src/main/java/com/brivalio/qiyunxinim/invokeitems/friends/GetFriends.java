/*
 * Fetches the current user's full friend list and converts the JSON reply into getAllFriendResult.
 * Unlike the contacts items, it extends BaseHttpInvokeItem, and its result type extends
 * HttpInvokeResult.
 */
package com.brivalio.qiyunxinim.invokeitems.friends;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.serializations.FriendSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriends extends BaseHttpInvokeItem {

	public class getAllFriendResult extends HttpInvokeResult {
		public int status;
		/**
		 * Starts as an empty list, so it stays empty rather than null when status is nonzero or
		 * data is not an array.
		 */
		public ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		public long last_update_id;
	}
	
	public getAllFriendResult getOutput(){
		return (getAllFriendResult)GetResultObject();
	}
	

	public GetFriends(long last_update_id) {
		String url = APIConfiguration.getBaseUrl() + "Friend/Friend/getFriendList?"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	protected Object DeserializeResult(String responseBody) {
		
		getAllFriendResult result = new getAllFriendResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Unparsable JSON makes DeserializeResult return null instead of a result object, unlike
		// the contacts items, which still return defaults.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			// Status 0 marks success; any other status skips reading data and keeps the empty
			// friends list.
			if(result.status == 0){//请求成功
				JSONArray array = null;
				try {
					array = json.optJSONArray("data");
				} catch (Exception e) {
				}
				if (array != null) {
					result.friends = FriendSerializer.DeserializeFriends(array);
				}
			}
		}
		return result;
	}

}
