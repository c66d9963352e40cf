/*
 * Builds the request that switches an activity's recruiting on or off, and parses the reply. The
 * constructor puts the activity id and the status value into the URL together with the customer id
 * and token. DeserializeResult reads only status and msg into the result that getOutput casts and
 * returns.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CloseOrOpenMovementInvokeItem
 * @Description: TODO(开启关闭招募接口)
 */
public class CloseOrOpenMovementInvokeItem extends BaseHttpInvokeItem {
	public CloseOrOpenMovementInvokeItemResult getOutput() {
		return (CloseOrOpenMovementInvokeItemResult) this.GetResultObject();
	}

	public CloseOrOpenMovementInvokeItem(int activityid, int status) {
		// status is sent exactly as the caller passes it; this class gives no meaning to its
		// values.
		String url = APIConfiguration.getBaseUrl() + "Activity/Activity/switchActivity" + "?activityid=" + activityid + "&status=" + status + "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CloseOrOpenMovementInvokeItemResult result = new CloseOrOpenMovementInvokeItemResult();
		JSONObject json = null;
		try {
			// A body that is not valid JSON gives a null result rather than an exception.
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			result = null;
		} else {
			// A missing status reads as 0 through optInt, and a missing msg as an empty string.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			if (result.status != 0) {

			}

		}
		return result;
	}

	/**
	 * 
	 * @ClassName: CloseOrOpenMovementInvokeItemResult
	 * @Description: TODO(开启关闭招募接口执行结果解析类)
	 */
	public class CloseOrOpenMovementInvokeItemResult extends HttpInvokeResult {
		ArrayList<MovementEntity> arrayList = new ArrayList<MovementEntity>();
	}
}
