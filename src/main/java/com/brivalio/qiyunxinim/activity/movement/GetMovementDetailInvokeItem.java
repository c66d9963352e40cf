/*
 * Fetches the details of one activity and turns them into a MovementEntity. The constructor builds
 * the URL from the activity id plus the customer id and token. DeserializeResult reads status and
 * msg, and only when status is 0 does it pass the data object to desMovementEntity. That method
 * copies the scalar fields, the cover file, the praise list and the reply list. getOutput returns
 * the parsed result.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.activity.dynamic.PraiseSerializer;
import com.brivalio.qiyunxinim.activity.dynamic.ReplySerializer;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetMovementDetailInvokeItem
 * @Description: TODO(获取组织详情接口)
 */
public class GetMovementDetailInvokeItem extends BaseHttpInvokeItem {
	public GetMovementDetailInvokeItemResult getOutput() {
		return (GetMovementDetailInvokeItemResult) this.GetResultObject();
	}

	public GetMovementDetailInvokeItem(int activityid) {
		String url = APIConfiguration.getBaseUrl() + "Activity/Activity/getActivityDetail" + "?activityid=" + activityid + "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetMovementDetailInvokeItemResult result = new GetMovementDetailInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null is returned only for a body that is not JSON.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			if (result.status == 0) {
				// desMovementEntity reads from this object directly, so a status of 0 must come
				// with a data object.
				JSONObject data = json.optJSONObject("data");
				result.movementEntity = desMovementEntity(data);
			}
		}
		return result;
	}

	/**
	 * Through optString and optInt, missing string keys become empty strings and missing int keys
	 * become 0.
	 */
	private MovementEntity desMovementEntity(JSONObject json) {
		MovementEntity movementEntity = new MovementEntity();
		movementEntity.movementAddress = json.optString("address");
		movementEntity.movementTitle = json.optString("title");
		movementEntity.movementPublishCustId = json.optString("custid");
		movementEntity.movementPublishNickName = json.optString("nickname");
		movementEntity.movementPublishDans = json.optString("dans");
		movementEntity.movementPublishArea = json.optString("area");
		movementEntity.movementStartTime = json.optString("starttime");
		movementEntity.movementFee = json.optString("fee");
		movementEntity.movementDescription = json.optString("description");
		movementEntity.movementCreateTime = json.optString("createtime");
		movementEntity.movementPersonNum = json.optInt("personnum");
		movementEntity.movementMemberCount = json.optInt("memberCount");
		movementEntity._isfavorited = json.optInt("_isfavorited");
		movementEntity.movementId = json.optInt("activityid");
		// These three are set only when their key exists; otherwise they keep whatever value a new
		// MovementEntity gives them instead of being forced to 0.
		if (json.has("_praise")) {
			movementEntity._praise = json.optInt("_praise");
		}
		if (json.has("status")) {
			movementEntity.status = json.optInt("status");
		}
		if (json.has("_isjoin")) {
			movementEntity.isJoin = json.optInt("_isjoin");
		}
		JSONObject cover = json.optJSONObject("cover");
		// The cover is taken only when both fileid and filehash are present; a cover holding just
		// one of them is ignored.
		if (cover != null && cover.has("fileid") && cover.has("filehash")) {
			movementEntity.movementCoverFileHash = cover.optString("filehash");
			movementEntity.movementCoverFileId = cover.optString("fileid");
		}
		// The lists are replaced only when the arrays exist; otherwise likelist and replylist keep
		// their initial values.
		JSONArray likeArray = json.optJSONArray("praiselist");
		if (likeArray != null) {
			movementEntity.likelist = PraiseSerializer.deserializeUsers(likeArray);
		}
		JSONArray replyArray = json.optJSONArray("replylist");
		if (replyArray != null) {
			movementEntity.replylist = ReplySerializer.deserializeUsers(replyArray);
		}

		return movementEntity;
	}

	/**
	 * 
	 * @ClassName: GetMovementDetailInvokeItemResult
	 * @Description: TODO(获取组织详情执行结果解析类)
	 */
	public class GetMovementDetailInvokeItemResult extends HttpInvokeResult {
		/**
		 * Starts as a fresh entity, so a non-zero status still gives callers a non-null
		 * movementEntity with default values.
		 */
		public MovementEntity movementEntity = new MovementEntity();

	}
}
