/*
 * Accepts a pending friend notice and turns the JSON reply into an AcceptFriendResult. The
 * constructor puts the caller's id-and-token query in the URL and the notice id plus an accept
 * flag in the request parameters. DeserializeResult parses the reply body, and getOutput casts and
 * returns the parsed object.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.serializations.FriendSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptFriendInvokeItem extends HttpInvokeItem {

	public class AcceptFriendResult{
		public int status;
		public String msg;
		public FriendEntity friend;
	}
	
	public AcceptFriendResult getOutput(){
		return (AcceptFriendResult)GetResultObject();
	}
	
	public AcceptFriendInvokeItem(String noticeId) {
		String pattern = "Friend/Friend/acceptFriend?"+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("noticeid", noticeId);
		// Always "1", so this item has no way to decline a notice.
		mRequestParams.put("accept", "1");
		SetRequestParams(mRequestParams);
		String url = APIConfiguration.getBaseUrl() + pattern;
		
		// set url
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AcceptFriendResult result = new AcceptFriendResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// The friend is read only when status is 0; any other status leaves friend null.
			if (result.status == 0) {
				result.friend = FriendSerializer.DeserializeFriend(json.optJSONObject("data"));
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
