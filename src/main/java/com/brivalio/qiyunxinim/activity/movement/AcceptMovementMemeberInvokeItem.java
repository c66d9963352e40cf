/*
 * Builds the request that accepts or rejects a member for an activity notice, and parses the
 * server's reply into a status and a message. The constructor fixes the URL with the notice id,
 * the accept flag and the caller's customer id and token. DeserializeResult turns the body into
 * the result object that getOutput returns.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptMovementMemeberInvokeItem extends BaseHttpInvokeItem
{
	public AcceptMovementMemeberInvokeItemResult getOutput()
	{
		return (AcceptMovementMemeberInvokeItemResult) this.GetResultObject();
	}
	public AcceptMovementMemeberInvokeItem(String noticeid, int accept)
	{
		String url = APIConfiguration.getBaseUrl() + "Activity/Activity/aceptActivityMember"
				+ "?noticeid="+noticeid+"&accept="+accept+"&"+APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody)
	{
		AcceptMovementMemeberInvokeItemResult result = new AcceptMovementMemeberInvokeItemResult();
		JSONObject json = null;
		try {
			// Invalid JSON leaves json null, so the method returns null and getOutput gives null.
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null)
		{
			result = null;
		}
		else      {
			// optInt yields 0 and optString yields an empty string when the key is missing.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			if (result.status!=0)
			{

			}

		}
		return result;
	}

	/**
	 *
	 * @ClassName: AcceptMovementMemeberInvokeItemResult
	 * @Description: 接受活动成员执行结果解析类
	 */
	public class AcceptMovementMemeberInvokeItemResult extends HttpInvokeResult
	{

	}

}
