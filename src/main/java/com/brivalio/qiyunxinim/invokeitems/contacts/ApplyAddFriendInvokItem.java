/*
 * Asks another user to add the caller as a friend, with a note, and reads only status and msg from
 * the JSON reply.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.qiyunxin.android.http.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAddFriendInvokItem extends HttpInvokeItem {

	public class ApplyAddFriendInvokItemResult{
		public int status;
		public String msg;
	}

	public ApplyAddFriendInvokItemResult getOutput(){
		return (ApplyAddFriendInvokItemResult)GetResultObject();
	}

	public ApplyAddFriendInvokItem(String to_cust_id,String notes) {
		// Only the note goes through StringUtils.encodeParams; the target id is concatenated as
		// given, and the id-and-token query follows a trailing '&'.
		String url =APIConfiguration.getBaseUrl()
				+"/Friend/Friend/addFriend?custid="+to_cust_id+"&notes="+StringUtils.encodeParams(notes)+"&"
				+APIConfiguration.getCustIdAndToken();

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {

		ApplyAddFriendInvokItemResult result = new ApplyAddFriendInvokItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
