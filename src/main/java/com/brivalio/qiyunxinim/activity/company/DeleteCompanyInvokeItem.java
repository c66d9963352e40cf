/*
 * Asks the server to dissolve one enterprise and reads back only status and msg. The constructor
 * fixes the URL with entid and the cust id and token. DeserializeResult fills the empty result
 * subclass, and getOutPut returns it by cast.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散企业
 * */
public class DeleteCompanyInvokeItem extends BaseHttpInvokeItem {

	public class DeleteCompanyInvokeItemResult extends HttpInvokeResult {

	}

	public DeleteCompanyInvokeItemResult getOutPut() {
		return (DeleteCompanyInvokeItemResult) GetResultObject();
	}

	public DeleteCompanyInvokeItem(int entid) {
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/deleteEnt?entid=" + entid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteCompanyInvokeItemResult result = new DeleteCompanyInvokeItemResult();
		// If the body is not JSON, the exception is printed and the result is returned with status
		// and msg left unset.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
