/*
 * Changes the user's password. The URL carries the session identity, while the old, new and
 * confirmation passwords go in a request-parameter map, and the reply is reduced to status and
 * msg.
 */
package com.brivalio.qiyunxinim.invokeitems.person;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

public class UpdatePwdInvokItem extends HttpInvokeItem {
    public UpdatePwdInvokItemResult getOutput() {
        return (UpdatePwdInvokItemResult) this.GetResultObject();
    }

    public UpdatePwdInvokItem(String old_password, String password, String password_confirm) {
        String url = APIConfiguration.getBaseUrl() + "Cust/Cust/updatePwd?" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
        // The map keys oldpassword, newpassword and passwordconfirm differ from the constructor's
        // parameter names. The constructor itself never compares password with password_confirm.
        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        mRequestParams.put("oldpassword", old_password);
        mRequestParams.put("newpassword", password);
        mRequestParams.put("passwordconfirm", password_confirm);
        SetRequestParams(mRequestParams);
    }

    /**
     * Parse failures propagate as exceptions, and only status and msg are filled.
     */
    protected Object DeserializeResult(String output) throws Exception {
        UpdatePwdInvokItemResult result = new UpdatePwdInvokItemResult();
        JSONObject jo = new JSONObject(output);
        result.status = jo.optInt("status");
        result.msg = jo.optString("msg");
        return result;
    }


    public class UpdatePwdInvokItemResult {

        public int status;
        public long timeStamp;
        public String msg;

    }
}
