/*
 * Files a spam report against either a friend or a chat, depending on type, and reads status and
 * msg from the JSON reply.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.qiyunxin.android.http.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFriendsInvokItem extends HttpInvokeItem {

    public class ReportFriendsInvokItemResult{
        public int status;
        public String msg;
    }

    public ReportFriendsInvokItemResult getOutput(){
        return (ReportFriendsInvokItemResult)GetResultObject();
    }

    /**
     * to_cust_id is sent as the friend's custid only when type is 1. Any other value, for example
     * 2, sends it as the chatid to chatReport. spam_type_id is appended as a plain number, and
     * content is encoded with StringUtils.encodeParams.
     */
    public ReportFriendsInvokItem(String content, String to_cust_id,int spam_type_id,int type) {


        String url;

        if(type==1){
            url =APIConfiguration.getBaseUrl()
                    +"/Friend/Friend/friendReport?custid="+to_cust_id+"&content="+StringUtils.encodeParams(content)+"&spamtype="+spam_type_id+"&"
                    +APIConfiguration.getCustIdAndToken();
        }else {
            url =APIConfiguration.getBaseUrl()
                    +"/Chat/Chat/chatReport?chatid="+to_cust_id+"&content="+StringUtils.encodeParams(content)+"&spamtype="+spam_type_id+"&"
                    +APIConfiguration.getCustIdAndToken();
        }

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) throws Exception {

        ReportFriendsInvokItemResult result = new ReportFriendsInvokItemResult();
        JSONObject json;
        try {
            json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        } catch (JSONException e) {
            // A parse failure only prints the trace; the result is still returned with status 0
            // and msg null.
            e.printStackTrace();
        }

        return result;
    }

}
