/*
 * Joins a group directly with a signed request. The constructor stamps the current time in
 * seconds, signs it together with the user's mobile number, and the reply is parsed into status
 * and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群
 */
public class AutoJoinGroupInvokeItem extends BaseHttpInvokeItem {
    public AutoJoinGroupInvokeItemResult getOutput() {
        return (AutoJoinGroupInvokeItemResult) this.GetResultObject();
    }

    public AutoJoinGroupInvokeItem(String id) {
        // time is read once and reused for both the sign and the time parameter, so the two always
        // match.
        String time = "" + DateUtils.getCurrentSeconds();
        // The sign is a double MD5 of the phone number, an underscore and the time; for example,
        // phone P and time t give md5(md5("P_t")).
        String key = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone() + "_" + time));
        // chatid, time, sign and a fixed regtype=1 are all query parameters, and no parameter map
        // is set.
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/autoJoin?chatid=" + id + "&time=" + time + "&sign=" + key + "&regtype=1&" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        AutoJoinGroupInvokeItemResult result = new AutoJoinGroupInvokeItemResult();
        // A parse failure is printed only, and the result keeps status 0 and msg null.
        try {
            JSONObject jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AutoJoinGroupInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;

    }
}
