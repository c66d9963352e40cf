/*
 * Requests one 12-item page of the dynamics feed and parses it with DynamicSerializer, which drops
 * entries missing a custid or dynamicid.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsInvokeItem extends BaseHttpInvokeItem {
    public GetDynamicsResult getOutPut() {
        return (GetDynamicsResult) GetResultObject();
    }

    public GetDynamicsInvokeItem(int page) {
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/getDynamicList" + "?pageIndex="
                + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetDynamicsResult result = new GetDynamicsResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            // A body that is not valid JSON returns null instead of a result.
            result = null;
        } else {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONArray array = json.optJSONArray("data");
            // dynamics is assigned only when data is an array, so otherwise it stays null and
            // callers must check it, unlike the detail result whose list starts empty.
            if(array != null){
                result.dynamics = (DynamicSerializer.deserializeDynamicEntitys(array));
            }
        }
        return result;
    }

    public class GetDynamicsResult extends HttpInvokeResult {
        public ArrayList<DynamicEntity> dynamics;
    }
}
