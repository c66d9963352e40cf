/*
 * Answers a group join notice or invite. The constructor picks one of three endpoints, and the
 * reply is parsed into status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import android.text.TextUtils;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 同意或者拒绝入群请求
 */
public class AcceptJoinGroupInvokeItem extends BaseHttpInvokeItem {
    public AcceptJoinGroupInvokeItemResult getOutput() {
        return (AcceptJoinGroupInvokeItemResult) this.GetResultObject();
    }

    public AcceptJoinGroupInvokeItem(int allow, String noticeid, int accept, String key, String chatid, String inviteid) {
        // Every branch below assigns url, so SetUrl never receives this null starting value.
        String url = null;
        // When allow is 1, the acceptJoin endpoint is used with noticeid and accept in the query,
        // and no extra request parameters are sent.
        if (allow == 1) {
            url = APIConfiguration.getBaseUrl() + "Chat/Chat/acceptJoin?noticeid=" + noticeid + "&accept=" + accept + "&" + APIConfiguration.getCustIdAndToken();
        } else {
            // Otherwise, a non-empty noticeid goes out as contributid together with accept and
            // invitecustid. An empty or null noticeid switches to joinChat, which sends only
            // chatid and ignores accept and inviteid; for example, allow 0 with noticeid "" gives
            // joinChat?chatid=….
            if (!TextUtils.isEmpty(noticeid))
                url = APIConfiguration.getBaseUrl() + "Chat/SpecialChat/acceptInvite?contributid=" + noticeid + "&accept=" + accept + "&invitecustid=" + inviteid + "&" + APIConfiguration.getCustIdAndToken();
            else
                url = APIConfiguration.getBaseUrl() + "Chat/SpecialChat/joinChat?chatid=" + chatid + "&" + APIConfiguration.getCustIdAndToken();
            // Both non-acceptJoin branches send key as the paypassword parameter.
            HashMap<String, String> mRequestParams = new HashMap<String, String>();
            mRequestParams.put("paypassword", key);
            SetRequestParams(mRequestParams);
        }
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        AcceptJoinGroupInvokeItemResult result = new AcceptJoinGroupInvokeItemResult();
        // A JSON parse failure is only printed, so the result keeps status 0 and msg null.
        try {
            JSONObject jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AcceptJoinGroupInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;

    }
}
