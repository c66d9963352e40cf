/*
 * Builds the request that creates a group chat and parses the reply into a CreateGroupResult. An
 * empty or null amount selects the plain chat endpoint. Any other amount selects the funds-chat
 * endpoint and is also sent as a request parameter. Credentials go in the URL, while chatname and
 * custids go in the parameters. The caller reads the parsed result through getOutput after the
 * HTTP layer has run DeserializeResult.
 */
package com.brivalio.qiyunxinim.invokeitems;

import android.text.TextUtils;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupInvokeItem extends BaseHttpInvokeItem{
	@Override
	public CreateGroupResult getOutput() {
		return (CreateGroupResult) GetResultObject();
	}
	
	public CreateGroupInvokeItem(String chatname,String ids,String amount)
	{
        String url=APIConfiguration.getBaseUrl();
        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        // TextUtils.isEmpty treats null and "" alike, so both pick createChat.
        if(TextUtils.isEmpty(amount)){
        	url+="Chat/Chat/createChat?"+APIConfiguration.getCustIdAndToken();
        }else{
        	url+="Chat/SpecialChat/createFundsChat?"+APIConfiguration.getCustIdAndToken();
        	mRequestParams.put("amount", amount);
        }
        mRequestParams.put("chatname", chatname);
        mRequestParams.put("custids", ids);
        SetRequestParams(mRequestParams);
		this.SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		CreateGroupResult result = new CreateGroupResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Unlike the base class, an unparseable body gives null, so getOutput returns null and
		// callers must check it before reading fields.
		if(json == null)
		{
			result = null;
		}else{
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// The data block is read only when status is 0. On any other status chatId and name
			// stay null and the counts keep their field defaults.
			if(result.status == 0){
				JSONObject jo = json.optJSONObject("data");
				if(jo != null){
					result.chatId = jo.optString("chatid");
					result.cust_count = jo.optInt("custnum");
					result.cust_max_count = jo.optInt("maxcustnum");
					result.name = jo.optString("chatname");
				}
			}
		}
		return result;
	}
	public class CreateGroupResult extends HttpInvokeResult
    {
        public int status;
        public String msg;
        /**
         * These defaults of 100 and 0 survive only when no data object is read. A data object
         * without these keys sets them to 0 through optInt.
         */
        public int cust_max_count =100;
        public int cust_count =0;
        public String chatId;
        public String name;
    }
}
