/*
 * Requests to join a group. The chatid goes in a parameter map, the URL carries the session
 * identity, and the reply is parsed into status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请入群
 */
public class ApplyJoinGroupInvokeItem extends BaseHttpInvokeItem {
    public ApplyJoinGroupInvokeItemResult getOutput() {
        return (ApplyJoinGroupInvokeItemResult) this.GetResultObject();
    }

    public ApplyJoinGroupInvokeItem(String chatid) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/applyJoin?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chatid);
        this.SetRequestParams(params);
        // Passes true to RequestHttpInvokeItem, as the delete, member-list and quit items do,
        // whereas SetChatOpenInvokeItem passes false.
        this.RequestHttpInvokeItem(true);
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        ApplyJoinGroupInvokeItemResult result = new ApplyJoinGroupInvokeItemResult();
        // Malformed JSON is printed and swallowed, leaving status 0 and msg null.
        try {
            JSONObject jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * status and msg are declared again on top of HttpInvokeResult, which has fields of those
     * names. Code reading through an HttpInvokeResult reference therefore sees the inherited
     * fields, not these.
     */
    public class ApplyJoinGroupInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;

    }
}
