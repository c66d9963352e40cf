/*
 * Sends one of three chat updates, chosen by the type argument: the chat name, the member's
 * nickname in the chat, or the chat introduction. It then parses the JSON reply into a status and
 * message. The type picks both the endpoint and the form key that carries the new text, so the two
 * if-chains must stay in step.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update the chat name, the member nickname or the chat introduction.
 */
public class UpdateGroupInfoInvokeItem extends HttpInvokeItem {
    /**
     * @param type 1 修改聊天名称,2 修改成员在聊天中的名称,3 更新聊天介绍
     */
    public UpdateGroupInfoInvokeItem(String chat_id, String name, int type) {
    	//{baseurl}/Chat/Chat/setChatName?custid=&custtoken=&chatid=&chatname=
        String mUrl = "";
        // Any type other than 1, 2 or 3 leaves the URL empty and sends only chatid.
        if (type == 1) {
            mUrl = APIConfiguration.getBaseUrl() + "Chat/Chat/setChatName?" + APIConfiguration.getCustIdAndToken();
        } else if (type == 2) {
            mUrl = APIConfiguration.getBaseUrl() + "Chat/Chat/setNickname?" + APIConfiguration.getCustIdAndToken();
        } else if (type == 3) {
            mUrl = APIConfiguration.getBaseUrl() + "Chat/Chat/setChatIntroduce?" + APIConfiguration.getCustIdAndToken();
        }

        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        mRequestParams.put("chatid", chat_id);
        // The same value goes under a different key for each endpoint: type 2 with name "Ann"
        // sends nickname=Ann to setNickname.
        if (type == 1) {
            mRequestParams.put("chatname", name);
        } else if (type == 2) {
            mRequestParams.put("nickname", name);
        } else if (type == 3) {
            mRequestParams.put("introduce", name);
        }
        SetRequestParams(mRequestParams);
        SetUrl(mUrl);
    }

    /**
     * Get result.
     */
    public UpdateGroupInfoInvokeItemResult getOutput() {
        return (UpdateGroupInfoInvokeItemResult) GetResultObject();
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        UpdateGroupInfoInvokeItemResult mResult = new UpdateGroupInfoInvokeItemResult();
        try {
            // When a key is missing, status falls back to 0 and msg to an empty string. On a body
            // that cannot be parsed, the exception is printed and the untouched result is returned
            // with status 0 and msg null.
            JSONObject json = new JSONObject(responseBody);
            mResult.status = json.optInt("status");
            mResult.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mResult;
    }

    /**
     * Unlike SetGroupNewManagerInvokeItemResult, this type does not extend HttpInvokeResult, and
     * DeserializeResult never fills timeStamp, so it stays 0.
     */
    public class UpdateGroupInfoInvokeItemResult {
        public int status;
        public String msg;
        public long timeStamp;
    }
}
