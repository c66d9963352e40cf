/*
 * Sets a request's target to the API root and turns a JSON reply into an HttpInvokeResult holding
 * status and msg. Subclasses call RequestHttpInvokeItem or set their own URL. The HTTP layer
 * passes the response body to DeserializeResult, and getOutput casts whatever that stored.
 */
package com.brivalio.qiyunxinim.invokeitems;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpInvokeItem extends HttpInvokeItem
{

    public HttpInvokeResult getOutput()
    {
        return (HttpInvokeResult) GetResultObject();
    }

	protected void RequestHttpInvokeItem(boolean postRequestMethod) 
	{
		if(postRequestMethod)
		{
			this.SetMethod("POST");
		}
		String url=APIConfiguration.getApiRootUrl();
		this.SetUrl(url);
    }
	@Override
	protected Object DeserializeResult(String responseBody) {
		HttpInvokeResult result = new HttpInvokeResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// An unparseable body still yields a result, with status 0 and msg null.
		if(json != null){
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		return result;
	}
}
