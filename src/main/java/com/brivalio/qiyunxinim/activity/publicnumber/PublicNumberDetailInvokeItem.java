/*
 * Builds the request for one public account's details and parses the JSON reply into a result
 * holding status, msg and, on status 0, the account entity. The constructor picks the endpoint and
 * SetUrl stores it, and DeserializeResult turns the response body into the object that getOutput
 * returns.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公众号详情的网络请求
 *
 */

public class PublicNumberDetailInvokeItem extends BaseHttpInvokeItem {
    public PublicNumberDetailInvokeItem(String publicnoid, boolean isGetByCustId) {
        String url;
        // The same parameter is sent as custid when isGetByCustId is true and as publicnoid
        // otherwise, each followed by the credentials that APIConfiguration supplies.
        if (isGetByCustId) {
            url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/publicNoDetailByCust?custid=" + publicnoid + "&" + APIConfiguration.getCustIdAndToken();
        } else {
            url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/publicNoDetail?publicnoid=" + publicnoid + "&" + APIConfiguration.getCustIdAndToken();
        }
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        PublicNumberDetailInvokeItemResult result = new PublicNumberDetailInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not valid JSON gives a null result rather than an object, so callers of
        // getOutput must allow for null.
        if (json == null) {
            result = null;
        } else {
            // optInt returns 0 when status is missing, and 0 is the success value tested below.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            if (result.status == 0) {
                JSONObject jo = json.optJSONObject("data");
                // If data is missing, publicNumEntity keeps the empty entity that the field
                // initializer creates.
                if (jo != null) {
                    result.publicNumEntity = DesPublicNumEntity.desPublicNumEntity(jo);
                }
            }
        }
        return result;
    }

    public class PublicNumberDetailInvokeItemResult extends HttpInvokeResult {
        /**
         * 公众号对象
         */
        public PublicNumEntity publicNumEntity = new PublicNumEntity();
    }

    @Override
    public PublicNumberDetailInvokeItemResult getOutput() {
        return (PublicNumberDetailInvokeItemResult) GetResultObject();
    }
}
