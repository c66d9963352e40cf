/*
 * Builds the request URL that adds a reply to a dynamic, then turns the server's JSON answer into
 * a ReplyDynamicsResult. The constructor hands the URL to the base class, which later passes the
 * response body to DeserializeResult; callers read the parsed object back through getOutPut. Reply
 * fields are filled only when status is 0 and a data object is present.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDynamicsInvokeItem extends BaseHttpInvokeItem {

	/**
	 * Gets the output.
	 * 
	 * @return the reply result.
	 */
	public ReplyDynamicsResult getOutPut() {
		return (ReplyDynamicsResult) GetResultObject();
	}

	public ReplyDynamicsInvokeItem(int pcustid, int dynamicid, String content) {
		// Only the free text is encoded, because the other query values are ints and cannot carry
		// reserved characters.
		String strContent = StringUtils.encodeParams(content);
		String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/addReply?dynamicid=" + dynamicid + "&content=" + strContent + "&pcustid=" + pcustid + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	/**
	 * 重写父类的反序列化方法。
	 * 
	 * @param responseBody
	 *            当前Response得到的内容。
	 * @return InvokeResult.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		ReplyDynamicsResult result = new ReplyDynamicsResult();
		// 转成Json对象
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(responseBody);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonData == null) {
			// A body that is not valid JSON makes this method return null instead of a result with
			// a status.
			result = null;
		} else {
			result.status = jsonData.optInt("status");
			result.msg = jsonData.optString("msg");
			// With a nonzero status only status and msg are set, and mReply keeps its default
			// fields.
			if (result.status == 0) {
				JSONObject jo = null;
				try {
					jo = jsonData.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null) {
					// replyid is read as a number and turned into text, so a missing key gives "0"
					// rather than an empty string.
					result.mReply.replyid = jo.optInt("replyid") + "";
					// The optional keys are checked with has, so absent ones leave pcustid at 0
					// and the strings at null.
					if (jo.has("pcustid")) {
						result.mReply.pcustid = jo.optInt("pcustid");
					}
					if (jo.has("pnickname")) {
						result.mReply.pnickname = jo.optString("pnickname");
					}
					if (jo.has("content")) {
						result.mReply.content = jo.optString("content");
					}
                    result.mReply.custid = jo.optString("custid");
				}
			}
		}
		return result;
	}

	public class ReplyDynamicsResult extends HttpInvokeResult {
		public Reply mReply = new Reply();
	}
}
