/*
 * Fetches one dynamic by id through the base HTTP item and parses the reply into a result holding
 * status, msg and a dynamics list. The list holds at most one entity.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicDetailInvokeItem extends BaseHttpInvokeItem {
    public GetDynamicDetailInvokeItemResult getOutPut() {
        return (GetDynamicDetailInvokeItemResult) GetResultObject();
    }

    public GetDynamicDetailInvokeItem(String dynamicid) {
        // The query joins dynamicid with the customer id and token parameters from
        // APIConfiguration.
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/getDynamicDetail" + "?dynamicid="
                + dynamicid + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);

    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetDynamicDetailInvokeItemResult result = new GetDynamicDetailInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not valid JSON yields null instead of a result, so callers must check for
        // null before reading status.
        if (json == null) {
            result = null;
        } else {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject json1 = json.optJSONObject("data");
            // Without a data object the list stays empty, but status and msg are still set.
            if (json1 != null) {
                result.dynamics.add(DynamicSerializer
                        .deserializeDynamicEntity(json1));
            }
        }
        return result;
    }

    public class GetDynamicDetailInvokeItemResult extends HttpInvokeResult {
        public ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    }
}
