/*
 * Fetches the current user's profile. The constructor builds a URL that carries only the session's
 * customer id and token. DeserializeResult turns the JSON reply into a result with status, msg and
 * a QYXUserEntity, which getOutput casts back to its type.
 */
package com.brivalio.qiyunxinim.invokeitems.person;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.serializations.QYXUserSerializer;

import org.json.JSONObject;

public class GetPersonInfoInvokeItem extends HttpInvokeItem {
    public GetPersonInfoInvokeItemResult getOutput() {
        return (GetPersonInfoInvokeItemResult) this.GetResultObject();
    }

    public GetPersonInfoInvokeItem() {
        String url = APIConfiguration.getBaseUrl() + "Cust/Cust/getCustInfo?" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
    }

    /**
     * Malformed JSON makes the JSONObject constructor throw, and that exception leaves this
     * method. A missing "data" object only skips user parsing.
     */
    protected Object DeserializeResult(String output) throws Exception {
        GetPersonInfoInvokeItemResult result = new GetPersonInfoInvokeItemResult();
        JSONObject jo = new JSONObject(output);
        result.status = jo.optInt("status");
        result.msg = jo.optString("msg");
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
            result.user = QYXUserSerializer.deserializeUser(data);
        }
        return result;
    }


    public class GetPersonInfoInvokeItemResult {
        public int status;

        public String msg;
        /**
         * Starts as an empty entity, so user is never null even when the reply has no "data"
         * object.
         */
        public QYXUserEntity user = new QYXUserEntity();

    }
}
