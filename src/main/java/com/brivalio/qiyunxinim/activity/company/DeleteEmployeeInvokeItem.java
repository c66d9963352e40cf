/*
 * Builds a request URL that removes the listed customers from a department of an enterprise,
 * adding the configured customer id and token, and reads the JSON reply into a status-and-msg
 * result that getOutPut casts back from GetResultObject.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除部门内的员工
 * */

public class DeleteEmployeeInvokeItem extends BaseHttpInvokeItem{

	public class DeleteEmployeeInvokeItemResult extends HttpInvokeResult {
		
	}

	public DeleteEmployeeInvokeItemResult getOutPut()
	{
		return (DeleteEmployeeInvokeItemResult)GetResultObject();
	}
	
	public DeleteEmployeeInvokeItem( int entid,int departid,String custids) {
		// custids is inserted into the query exactly as passed, so the caller supplies it already
		// in the form the server expects.
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/deleteEntCust?departid="+departid
				+"&entid="+entid+"&custids="+custids+"&"+APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteEmployeeInvokeItemResult result = new DeleteEmployeeInvokeItemResult();
		try {
			// A body that fails to parse is only printed; the returned result keeps its initial
			// status and msg.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}



	
}
