/*
 * Sets whether a group is open. The chatid and the isopen flag go as request parameters, the URL
 * carries the session identity, and the reply is parsed into status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置群是否开放
 */
public class SetChatOpenInvokeItem extends BaseHttpInvokeItem {
    public SetChatOpenInvokeItemResult getOutput() {
        return (SetChatOpenInvokeItemResult) this.GetResultObject();
    }

    public SetChatOpenInvokeItem(String chat_id, int isopen) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/setChatOpen?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chat_id);
        // isopen is sent as its decimal text, for example 1 becomes "1", and no range check is
        // made.
        params.put("isopen", isopen + "");
        this.SetRequestParams(params);
        // Passes false to RequestHttpInvokeItem, while the other map-based group items here either
        // pass true or skip the call.
        this.RequestHttpInvokeItem(false);
        this.SetUrl(url);
    }


    @Override
    protected Object DeserializeResult(String output) {
        SetChatOpenInvokeItemResult result = new SetChatOpenInvokeItemResult();
        JSONObject jo;
        // A parse failure is only printed, so the result keeps status 0 and msg null.
        try {
            jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class SetChatOpenInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;

    }
}
