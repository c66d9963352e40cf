/*
 * Dissolves a group chat. The group id is sent as the chatid request parameter, the URL holds the
 * session identity, and DeserializeResult maps the reply onto status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散群聊
 */
public class DeleteGroupInvokeItem extends BaseHttpInvokeItem {
    public DeleteGroupResult getOutput() {
        return (DeleteGroupResult) this.GetResultObject();
    }

    public DeleteGroupInvokeItem(String chat_id) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/deleteChat?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chat_id);
        this.SetRequestParams(params);
        // Passes the same true flag as ApplyJoinGroupInvokeItem, with parameters set before the
        // URL as in the other map-based items.
        this.RequestHttpInvokeItem(true);
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        DeleteGroupResult result = new DeleteGroupResult();
        // If output is not JSON, the error is printed and the result has status 0 and a null msg.
        // A reply that is valid JSON but lacks a key gives 0 or an empty string instead.
        try {
            JSONObject jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class DeleteGroupResult extends HttpInvokeResult {
        public int status;
        public String msg;


    }
}
