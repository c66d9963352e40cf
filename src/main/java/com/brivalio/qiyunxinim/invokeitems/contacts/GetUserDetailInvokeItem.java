/*
 * Fetches one user's brief profile by customer id. It maps the reply's status, msg and data object
 * into GetUserDetailInvokeItemResult. The constructor only sets the URL; DeserializeResult builds
 * the result that getOutput later casts and returns.
 */
package com.brivalio.qiyunxinim.invokeitems.contacts;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.serializations.QYXUserSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailInvokeItem extends HttpInvokeItem {

    public class GetUserDetailInvokeItemResult{
        public int status;
        public String msg;
        public QYXUserEntity user;
    }

    public GetUserDetailInvokeItemResult getOutput(){
        return (GetUserDetailInvokeItemResult)GetResultObject();
    }

    public GetUserDetailInvokeItem(String show_cust_id) {
        String url =APIConfiguration.getBaseUrl()
                +"Cust/Cust/getCustSimpleInfo?custid="+show_cust_id+"&"
                +APIConfiguration.getCustIdAndToken();

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) throws Exception {
        GetUserDetailInvokeItemResult result = new GetUserDetailInvokeItemResult();
        JSONObject json;
        try {
            json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");

            // data is read whatever the status is. When data is missing or not a JSON object,
            // optJSONObject returns null and user stays null, so callers must check user before
            // using it.
            JSONObject json_user = json.optJSONObject("data");
            if(json_user!=null){
                result.user = QYXUserSerializer.deserializeUser(json_user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
