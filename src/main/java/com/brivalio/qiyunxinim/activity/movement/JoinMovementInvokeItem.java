/*
 * Sends a join request for one activity, identified by its id, and parses the reply. Only the
 * status and msg fields are read from the response; there is no data payload.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinMovementInvokeItem extends BaseHttpInvokeItem {
    @Override
    public JoinMovementInvokeItemResult getOutput() {
        return (JoinMovementInvokeItemResult) GetResultObject();
    }

    /**
     * Adds no fields, so callers read only the status and msg inherited from HttpInvokeResult.
     */
    public class JoinMovementInvokeItemResult extends HttpInvokeResult {

    }

    public JoinMovementInvokeItem(int movementId){
        // The activity id goes into the query string next to the cust id and token from
        // APIConfiguration.
        String url = APIConfiguration.getBaseUrl() + "Activity/Activity/joinActivity?activityid=" + movementId + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        JoinMovementInvokeItemResult result = new JoinMovementInvokeItemResult();

        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unparseable body yields null, so the caller gets no status at all in that case.
        if (json == null) {
            return null;
        }

        result.status = json.optInt("status");
        result.msg = json.optString("msg");
        if (result.status != 0) {
        }
        // The result is returned for every status, and callers must check status themselves to
        // tell success from failure.
        return result;
    }
}
