/*
 * Asks the server to delete custom stickers by their favorite ids. The constructor places the ids
 * in the faceDelete URL, and DeserializeResult keeps only status and msg.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteStickerInvokItem extends HttpInvokeItem {
	public DeleteStickerInvokItemResult getOutput() {
		return (DeleteStickerInvokItemResult) GetResultObject();
	}

	public DeleteStickerInvokItem(String favoriteids) {
		// The ids string is inserted exactly as given, so the caller decides how several ids are
		// joined.
		final String url = APIConfiguration.getBaseUrl() + "Chat/Chat/faceDelete?favoriteids="+favoriteids+ "&"+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		DeleteStickerInvokItemResult result = new DeleteStickerInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			// On a parse failure the result is still returned, with status and msg left at their
			// defaults.
			e.printStackTrace();
		}
		return result;
	}

	public class DeleteStickerInvokItemResult{
		public int status;
		public String msg;
	}

}
