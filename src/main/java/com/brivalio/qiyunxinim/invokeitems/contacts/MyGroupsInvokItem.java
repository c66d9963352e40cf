/*
 * Requests the current user's chat list and converts the JSON reply into MyGroupsInvokItemResult,
 * whose groups list is built by GroupListSerializer. The constructor takes no arguments because
 * the URL carries only the id-and-token query.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.serializations.GroupListSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsInvokItem extends HttpInvokeItem {

    public class MyGroupsInvokItemResult{
        public int status;
        public String msg;
        public ArrayList<GroupTalkEntity> groups;
    }

    public MyGroupsInvokItemResult getOutput(){
        return (MyGroupsInvokItemResult)GetResultObject();
    }

    public MyGroupsInvokItem() {
        String url =APIConfiguration.getBaseUrl()
                +"Chat/Chat/getChatList?"
                +APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) throws Exception {
        MyGroupsInvokItemResult result = new MyGroupsInvokItemResult();
        JSONObject json;
        try {
            json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            // Both checks matter: has covers a missing key, and the null test covers a data value
            // that is JSON null or an object. In either case groups stays null rather than
            // becoming an empty list.
            if(json.has("data")){
                JSONArray json_user = json.optJSONArray("data");
                if(json_user!=null){
                    result.groups = GroupListSerializer.deserializeGroups(json_user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
