/*
 * Sends a comment or reply on an event as a request URL. It parses the JSON answer into status and
 * msg and, on success, the new Reply. getOutput casts the base class's result object to this
 * result type.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.activity.dynamic.Reply;
import com.brivalio.qiyunxinim.activity.dynamic.ReplySerializer;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论活动，或回复一条评论（pcustid 为被回复的人，"0" 为直接评论）。
 */
public class ReplyMovementInvokeItem extends BaseHttpInvokeItem {
    @Override
    public ReplyMovementInvokeItemResult getOutput() {
        return (ReplyMovementInvokeItemResult) GetResultObject();
    }

    public class ReplyMovementInvokeItemResult extends HttpInvokeResult {
        /** The new reply; null unless status is 0 and data came back. */
        public Reply reply;
    }

    public ReplyMovementInvokeItem(int movementId, String content, String pCustId) {
        // Only content is encoded, since it is free text. movementId and pCustId go in as they
        // are, followed by the user's id and token from APIConfiguration.
        SetUrl(APIConfiguration.getBaseUrl() + "Activity/Activity/addReply?activityid=" + movementId + "&content="
                + StringUtils.encodeParams(content) + "&pcustid=" + pCustId + "&" + APIConfiguration.getCustIdAndToken());
    }

    /**
     * Returns null when the body is not JSON.
     */
    @Override
    protected Object DeserializeResult(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            ReplyMovementInvokeItemResult result = new ReplyMovementInvokeItemResult();
            // optInt yields 0 when "status" is missing, which then counts as success. optString
            // yields "" for a missing msg.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject data = json.optJSONObject("data");
            // Without a "data" object, reply stays null even when status is 0.
            if (result.status == 0 && data != null) {
                result.reply = ReplySerializer.deserializeUser(data);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
