/*
 * Builds a delete-department request URL from an enterprise id and a department id plus the
 * configured customer id and token, then reads the JSON reply into a result that carries only
 * status and msg; getOutPut casts whatever GetResultObject holds back to that result type.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除部门
 * */

public class DeleteDepartmentsInvokeItem extends BaseHttpInvokeItem{

	public class DeleteDepartmentsInvokeItemResult extends HttpInvokeResult {
		
	}

	public DeleteDepartmentsInvokeItemResult getOutPut()
	{
		return (DeleteDepartmentsInvokeItemResult)GetResultObject();
	}
	
	public DeleteDepartmentsInvokeItem( int entid,int departid) {
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/deleteDepart?entid="+entid
				+"&departid="+departid+"&"+APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteDepartmentsInvokeItemResult result = new DeleteDepartmentsInvokeItemResult();
		// If the body is not valid JSON, the exception is printed and a result with its fields
		// still at their initial values is returned, so callers never get null from here.
		try {
			JSONObject json = new JSONObject(responseBody);
			// optInt yields 0 and optString an empty string when the key is absent.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}



	
}
