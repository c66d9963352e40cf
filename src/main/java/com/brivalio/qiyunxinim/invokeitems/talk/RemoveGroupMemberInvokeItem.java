/*
 * Removes members from a group. The chatid and member ids go as request parameters, and the reply
 * is parsed into status and msg, or into null when it is not JSON.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群成员
 */
public class RemoveGroupMemberInvokeItem extends BaseHttpInvokeItem {
    public RemoveGroupMemberInvokeItemResult getOutput() {
        return (RemoveGroupMemberInvokeItemResult) this.GetResultObject();
    }

    public RemoveGroupMemberInvokeItem(String chat_id, String idArray) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/deleteChatCusts?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chat_id);
        // idArray is sent as a single string under custids, and its format is left to the caller.
        params.put("custids", idArray);
        this.SetRequestParams(params);
        // Unlike most of the map-based items here, this one does not call RequestHttpInvokeItem.
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        JSONObject jo = null;
        RemoveGroupMemberInvokeItemResult result = new RemoveGroupMemberInvokeItemResult();
        try {
            jo = new JSONObject(output);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jo stays null only when parsing failed. The method then returns null instead of a
        // default result, so getOutput can return null and callers must check for it.
        if (jo == null) {
            result = null;
        } else {
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        }

        return result;
    }

    public class RemoveGroupMemberInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;
    }
}
