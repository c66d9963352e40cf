/*
 * Sends a request to the chat service's setChatCreator endpoint for one chat and one member, and
 * turns the JSON reply into a status and message. The constructor fills in the URL and form
 * parameters. DeserializeResult builds the result object from the reply body, and getOutput casts
 * the stored result object back to that type.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置群管理员
 */
public class SetGroupNewManagerInvokeItem extends BaseHttpInvokeItem {
    public SetGroupNewManagerInvokeItem(String chat_id, String custid) {
        // {baseurl}/Chat/Chat/setChatCreator?custid=&custtoken=&chatid=&custid=
        String mUrl = APIConfiguration.getBaseUrl() + "Chat/Chat/setChatCreator?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        // The custid form field names the member the request is about, separate from the query
        // string that getCustIdAndToken adds to the URL.
        mRequestParams.put("chatid", chat_id);
        mRequestParams.put("custid", custid);
        SetRequestParams(mRequestParams);
        RequestHttpInvokeItem(true);
        SetUrl(mUrl);
    }

    /**
     * Get result.
     */
    @Override
    public SetGroupNewManagerInvokeItemResult getOutput() {
        return (SetGroupNewManagerInvokeItemResult) GetResultObject();
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        SetGroupNewManagerInvokeItemResult mResult = new SetGroupNewManagerInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            // optInt and optString fall back to 0 and an empty string when a key is absent. If the
            // body is not valid JSON, the exception is printed and the result comes back with
            // status 0 and msg null.
            mResult.status = json.optInt("status");
            mResult.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mResult;
    }

    public class SetGroupNewManagerInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;
    }
}
