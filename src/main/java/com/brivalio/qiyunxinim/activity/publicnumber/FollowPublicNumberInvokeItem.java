/*
 * Builds the follow or unfollow request for one public number and parses the reply into a status
 * and message. The constructor picks the endpoint and sets the URL. The response string is later
 * handed to DeserializeResult, and getOutput returns the stored result as this item's result type.
 * PublicNumHandle.followPublicNum creates this item and reads the output when the request
 * completes.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowPublicNumberInvokeItem extends BaseHttpInvokeItem {

	public FollowPublicNumberInvokeItem(int type,String publicnoid) {
		String url = "";
		// type 0 selects the follow endpoint; any other value, for example 1, selects the cancel
		// endpoint.
		if(type == 0) {
			//关注
			url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/followPublicNo?publicnoid="+publicnoid+"&"+APIConfiguration.getCustIdAndToken();
		} else {
			//取消
			url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/cancelFollowFublicNo?publicnoid="+publicnoid+"&"+APIConfiguration.getCustIdAndToken();
		}
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseString) {
		FollowPublicNumberInvokeItemResult followPublicNumberInvokeItemResult = new FollowPublicNumberInvokeItemResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the body is not valid JSON, jsonObject stays null and the whole result becomes
		// null. PublicNumHandle reports a null output as status -1.
		if(jsonObject == null) {
			followPublicNumberInvokeItemResult = null;
		} else {
			followPublicNumberInvokeItemResult.status = jsonObject.optInt("status");
			followPublicNumberInvokeItemResult.msg = jsonObject.optString("msg");

			int status = followPublicNumberInvokeItemResult.status;
			if(status == 0) {}
		}
		
		return followPublicNumberInvokeItemResult;
	}

	@Override
	public FollowPublicNumberInvokeItemResult getOutput() {
			return (FollowPublicNumberInvokeItemResult)GetResultObject();
	}

	public class FollowPublicNumberInvokeItemResult extends HttpInvokeResult {
		
		public ArrayList<PublicNumEntity> arrayList =new ArrayList<PublicNumEntity>();
		
	}
	
}
