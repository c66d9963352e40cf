/*
 * Asks whether the current user is still a member of a group. The chatid and session identity go
 * in the query string, and the answer comes back only as status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查自己是否在群里
 */
public class CheckExitInGroupInvokeItem extends BaseHttpInvokeItem {
    public CheckExitInGroupInvokeItemResult getOutput() {
        return (CheckExitInGroupInvokeItemResult) this.GetResultObject();
    }

    public CheckExitInGroupInvokeItem(String chatid) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/checkCustExist?chatid=" + chatid + "&" + APIConfiguration.getCustIdAndToken();
        // No request-parameter map is set, so everything the request needs is in the URL.
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        CheckExitInGroupInvokeItemResult result = new CheckExitInGroupInvokeItemResult();
        // A parse failure is printed and yields status 0 with msg null, so callers see the same
        // status as for a reply that lacks "status".
        try {
            JSONObject jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class CheckExitInGroupInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;

    }
}
