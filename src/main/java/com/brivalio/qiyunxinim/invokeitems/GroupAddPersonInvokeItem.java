/*
 * Adds customers to an existing group chat and parses the status and message of the reply. A
 * group_type of 1 uses addChatCusts, and every other value uses inviteChatCusts. Both send chatid
 * and custids as request parameters, with credentials in the URL. This class's accessor is
 * getOutPut, which sits alongside the inherited getOutput.
 */
package com.brivalio.qiyunxinim.invokeitems;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddPersonInvokeItem extends BaseHttpInvokeItem {
	public GroupAddPersonInvokeItemResult getOutPut()
	{
		return (GroupAddPersonInvokeItemResult)GetResultObject();
	}
	
	public GroupAddPersonInvokeItem(int group_type,String chat_id,String custids)
	{
		String url = APIConfiguration.getBaseUrl();
		if(group_type == 1){
			url+="Chat/Chat/addChatCusts?" + APIConfiguration.getCustIdAndToken();
		}else{
			url+="Chat/SpecialChat/inviteChatCusts?" + APIConfiguration.getCustIdAndToken();
		}
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chat_id);
		mRequestParams.put("custids", custids);
		this.SetRequestParams(mRequestParams);
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		GroupAddPersonInvokeItemResult result=new GroupAddPersonInvokeItemResult();
		
		// A parse failure returns the result with status 0 and msg null.
		try {
			JSONObject json=new JSONObject(responseBody);
			result.status=json.optInt("status");
			result.msg=json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public class GroupAddPersonInvokeItemResult extends HttpInvokeResult
	{
		public int status;
    	public String msg;
	}
}
