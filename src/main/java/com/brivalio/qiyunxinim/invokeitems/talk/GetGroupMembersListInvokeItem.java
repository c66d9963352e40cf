/*
 * Loads the member list of a group. The constructor sends chatid as a request parameter, and
 * DeserializeResult reads status, msg and a "data" array, which GroupMemberSerializer turns into
 * GroupMemberEntity objects.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.serializations.GroupMemberSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群成员
 */
public class GetGroupMembersListInvokeItem extends BaseHttpInvokeItem {
    public GetGroupMembersListInvokeItemResult getOutput() {
        return (GetGroupMembersListInvokeItemResult) this.GetResultObject();
    }

    public GetGroupMembersListInvokeItem(String chat_id) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/getChatCusts?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chat_id);
        this.SetRequestParams(params);
        this.RequestHttpInvokeItem(true);
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        GetGroupMembersListInvokeItemResult result = new GetGroupMembersListInvokeItemResult();
        JSONObject jo;
        try {
            jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
            // optJSONArray returns null when "data" is missing or is not an array; for example, a
            // "data" object or string leaves participants at its empty default.
            JSONArray data = jo.optJSONArray("data");
            if (data != null) {
                result.participants = GroupMemberSerializer.deserializeUsers(data);
            }
        } catch (JSONException e) {
            // Parse failures are printed only, so the caller still gets a result with status 0,
            // msg null and an empty list.
            e.printStackTrace();
        }

        return result;
    }

    public class GetGroupMembersListInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;
        /**
         * Initialised empty so callers can iterate it without a null check, whatever the reply
         * contained.
         */
        public ArrayList<GroupMemberEntity> participants = new ArrayList<>();


    }
}
