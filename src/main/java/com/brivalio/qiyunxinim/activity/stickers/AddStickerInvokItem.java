/*
 * Registers an uploaded file as a custom sticker. The constructor puts the file's JSON description
 * into the faceAdd URL, and DeserializeResult reads status, msg and, when present, the new
 * favoriteid.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStickerInvokItem extends HttpInvokeItem {
	public AddStickerInvokItemResult getOutput() {
		return (AddStickerInvokItemResult) GetResultObject();
	}

	public AddStickerInvokItem(String fileJson) {
		final String url = APIConfiguration.getBaseUrl() + "Chat/Chat/faceAdd?img=" + StringUtils.encodeParams(fileJson) + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddStickerInvokItemResult result = new AddStickerInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject jsonObject = json.optJSONObject("data");
			// favoriteid stays null when "data" or its key is missing. CreateStickerActivity
			// stores whatever value arrives here.
			if(jsonObject!=null&&jsonObject.has("favoriteid")){
				result.favoriteid = jsonObject.optString("favoriteid");
			}
		} catch (JSONException e) {
			// A parse failure keeps any fields already read and returns the partly filled result.
			e.printStackTrace();
		}
		return result;
	}

	public class AddStickerInvokItemResult{
		public int status;
		public String msg;
		public String favoriteid;
	}

}
