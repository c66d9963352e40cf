/*
 * Acknowledges offline messages by putting the given message ids and the push-service credentials
 * in the URL, then reads status and msg from the reply.
 */
package com.brivalio.qiyunxinim.invokeitems;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

public class OfflineMsgInvokeItem extends HttpInvokeItem{
	public OfflineMsgInvokeItemResult getOutput()
	{
		return (OfflineMsgInvokeItemResult)GetResultObject();
	}
	
	/**
	 * msg_ids is concatenated into the query as given, so the caller must supply it already in the
	 * form the endpoint accepts.
	 */
	public OfflineMsgInvokeItem(String msg_ids)
	{
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/setUnreadMsgListACK?msgids="+msg_ids+"&_custid="
					+PushServiceShareData.getInstance().getCustId()+"&_token="
					+PushServiceShareData.getInstance().getToken();
		
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		OfflineMsgInvokeItemResult result = new OfflineMsgInvokeItemResult();
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}
	
	public class OfflineMsgInvokeItemResult {
		public int status;
		public String msg;
	}
}
