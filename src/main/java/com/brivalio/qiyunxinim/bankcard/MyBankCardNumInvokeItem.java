/*
 * Builds the request that fetches the signed-in user's bank card and turns the JSON reply into a
 * MyBankCardNumInvokeItemResult. The URL is fixed at construction from the base URL plus the
 * customer id and token query, and getOutPut casts the result object held by the base class back
 * to that type.
 */
package com.brivalio.qiyunxinim.bankcard;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得我的银行卡
 *
 */
public class MyBankCardNumInvokeItem extends BaseHttpInvokeItem {

    public MyBankCardNumInvokeItemResult getOutPut() {
        return (MyBankCardNumInvokeItemResult) GetResultObject();
    }

    public MyBankCardNumInvokeItem() {
        String url = APIConfiguration.getBaseUrl() + "Purse/Purse/myBankCards?" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String result) {
        MyBankCardNumInvokeItemResult out = new MyBankCardNumInvokeItemResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // optInt and optString give 0 and an empty string when a key is absent, rather than
            // throwing.
            out.status = jsonObject.optInt("status");
            out.msg = jsonObject.optString("msg");
            jsonObject = jsonObject.optJSONObject("data");
            // Card fields stay null unless data holds both bankname and bankcard; accountname may
            // still come back empty.
            if (jsonObject != null && jsonObject.has("bankname") && jsonObject.has("bankcard")) {
                out.bankcard = jsonObject.optString("bankcard");
                out.bankname = jsonObject.optString("bankname");
                out.accountname = jsonObject.optString("accountname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public class MyBankCardNumInvokeItemResult extends HttpInvokeResult {
        public String bankcard;
        public String bankname;
        public String accountname;
    }
}
