/*
 * Recalls a sent message. The chatid, custid and msgno go in the query string, and the reply is
 * read into status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息撤回
 */
public class RevokeMsgInvokeItem extends BaseHttpInvokeItem {
    /**
     * Named getOutPut with a capital P, unlike the getOutput of its sibling items.
     */
    public RevokeMsgInvokeItemResult getOutPut() {
        return (RevokeMsgInvokeItemResult) this.GetResultObject();
    }

    public RevokeMsgInvokeItem(String chat_id, String custid, String msgno) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/revokeMsg?" + "chatid=" + chat_id + "&custid=" + custid + "&msgno=" + msgno + "&" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        RevokeMsgInvokeItemResult result = new RevokeMsgInvokeItemResult();

        // On malformed JSON, the error is printed and the result keeps whatever values its
        // inherited fields start with.
        try {
            JSONObject jo = new JSONObject(output);
            // status and msg here are the fields inherited from HttpInvokeResult, because this
            // result class declares none of its own.
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class RevokeMsgInvokeItemResult extends HttpInvokeResult {

    }

}
