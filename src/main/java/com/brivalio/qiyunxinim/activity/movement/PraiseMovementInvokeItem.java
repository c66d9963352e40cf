/*
 * Builds the URL for the movement praise request from the base URL, the movement id, the op value
 * and the customer id and token parameters from APIConfiguration. DeserializeResult turns the JSON
 * response into a result with status and msg, and getOutput returns that result cast to its result
 * type.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseMovementInvokeItem extends BaseHttpInvokeItem {

	@Override
	public PraiseMovementInvokeItemResult getOutput(){
		return (PraiseMovementInvokeItemResult)GetResultObject();
	}
	
	public PraiseMovementInvokeItem(int movement_id, int op){
		String serviceAddress = APIConfiguration.getBaseUrl();
		// Query order is activityid, op, then the customer id and token string; op is appended as
		// given.
		String requestUrlAndParams = serviceAddress + "Activity/Activity/praise?activityid=" + movement_id +"&op="+ op+ "&" + APIConfiguration.getCustIdAndToken();
		
		SetUrl(requestUrlAndParams);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) {
		PraiseMovementInvokeItemResult result = new PraiseMovementInvokeItemResult();
		JSONObject jsonRet = null;
		try {
			jsonRet = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A body that is not valid JSON gives a null result rather than one with default fields,
		// so getOutput can return null.
		if (jsonRet == null) {
			result = null;
		}else{
			// optInt and optString do not throw when a key is missing; a missing status reads as
			// 0.
			result.status = jsonRet.optInt("status");
			result.msg = jsonRet.optString("msg");
			
			if (result.status != 0) {
				
			}
		}
		
		return result;
	}

	public class PraiseMovementInvokeItemResult extends HttpInvokeResult {
		
	}
}
