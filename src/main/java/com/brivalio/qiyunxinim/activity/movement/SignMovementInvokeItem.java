/*
 * Sends an event sign-in request built from the event id and the user's id and token, and parses
 * the JSON answer into status and msg.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动签到；只读 status 和 msg。
 */
public class SignMovementInvokeItem extends BaseHttpInvokeItem {
    @Override
    public SignMovementInvokeItemResult getOutput() {
        return (SignMovementInvokeItemResult) GetResultObject();
    }

    public class SignMovementInvokeItemResult extends HttpInvokeResult {
    }

    public SignMovementInvokeItem(int movementId) {
        SetUrl(APIConfiguration.getBaseUrl() + "Activity/Activity/sign?activityid=" + movementId + "&"
                + APIConfiguration.getCustIdAndToken());
    }

    /**
     * Returns null when the body is not JSON.
     */
    @Override
    protected Object DeserializeResult(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            SignMovementInvokeItemResult result = new SignMovementInvokeItemResult();
            // A missing "status" reads as 0 through optInt, the same value as success. A missing
            // msg reads as "".
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
