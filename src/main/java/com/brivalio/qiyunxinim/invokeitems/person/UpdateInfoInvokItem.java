/*
 * Saves one profile field. The field name and new value travel in the query string, and the reply
 * is reduced to status and msg.
 */
package com.brivalio.qiyunxinim.invokeitems.person;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

public class UpdateInfoInvokItem extends HttpInvokeItem {
    public UpdateInfoInvokItemResult getOutput() {
        return (UpdateInfoInvokItemResult) this.GetResultObject();
    }

    public UpdateInfoInvokItem(String field, String vlaue) {
        // Only vlaue goes through StringUtils.encodeParams, while field is appended unchanged, so
        // the field name must already be usable inside a URL.
        String url = APIConfiguration.getBaseUrl() + "Cust/Cust/saveCustInfoByField?field=" + field + "&value=" + StringUtils.encodeParams(vlaue) + "&" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
    }

    /**
     * Unparseable output throws out of this method rather than producing a result with default
     * values.
     */
    protected Object DeserializeResult(String output) throws Exception {
        UpdateInfoInvokItemResult result = new UpdateInfoInvokItemResult();
        JSONObject jo = new JSONObject(output);
        result.status = jo.optInt("status");
        result.msg = jo.optString("msg");
        return result;
    }


    public class UpdateInfoInvokItemResult {
        public int status;
        public String msg;

    }
}
