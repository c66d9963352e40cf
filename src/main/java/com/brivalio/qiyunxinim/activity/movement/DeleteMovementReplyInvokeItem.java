/*
 * Builds the request that deletes one reply from an activity, and parses the reply's status and
 * message. The constructor places the reply id and the customer id and token in the query string.
 * DeserializeResult produces the result object that getOutput returns, or null for a body that is
 * not JSON.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: DeleteMovementReplyInvokeItem 
 * @Description: TODO(删除评论) 
 */
public class DeleteMovementReplyInvokeItem extends BaseHttpInvokeItem
{
	public DeleteMovementReplyInvokeItemResult getOutput()
	{
		return (DeleteMovementReplyInvokeItemResult) this.GetResultObject();
	}
	public DeleteMovementReplyInvokeItem(String replyid)
	{
		String url = APIConfiguration.getBaseUrl() + "Activity/Activity/deleteReply"
				+ "?replyid="+replyid+"&"+APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody)
	{
		DeleteMovementReplyInvokeItemResult result = new DeleteMovementReplyInvokeItemResult();
		JSONObject json = null;
		try {
			// A parse failure is only printed; json stays null and the branch below returns null.
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null)
		{
			result = null;
		}
		else      {
			// Missing keys give a status of 0 and an empty msg.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			if (result.status!=0)
			{

			}

		}
		return result;
	}

	/** 
	 * @ClassName: DeleteMovementReplyInvokeItemResult 
	 * @Description: TODO(删除评论执行结果解析类) 
	 */
	public class DeleteMovementReplyInvokeItemResult extends HttpInvokeResult
	{

	}

}
