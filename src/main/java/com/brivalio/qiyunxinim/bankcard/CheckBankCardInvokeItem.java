/*
 * Asks the server to check a card number against an account holder name. Both values are
 * URL-encoded into the query, together with the id/token string. The reply is reduced to status
 * and msg; AddBankCardActivity treats 0 or 1000 as passing.
 */
package com.brivalio.qiyunxinim.bankcard;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBankCardInvokeItem extends BaseHttpInvokeItem {
    public CheckBankCardInvokeItemResult getOutPut() {
        return (CheckBankCardInvokeItemResult) GetResultObject();
    }

    public CheckBankCardInvokeItem(String bankcard, String accountname) {
        // Unlike bind and unbind, this request carries no time or sign parameters.
        String url = APIConfiguration.getBaseUrl() + "Purse/Purse/checkBankCard?bankcard=" + StringUtils.encodeParams(bankcard) + "&accountname=" + StringUtils.encodeParams(accountname) + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public class CheckBankCardInvokeItemResult extends HttpInvokeResult {
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        CheckBankCardInvokeItemResult mCheckBankCardInvokeItemResult = new CheckBankCardInvokeItemResult();
        try {
            // A malformed body is printed, and the result comes back without status or msg set by
            // this method.
            JSONObject mJsonObject = new JSONObject(responseBody);
            mCheckBankCardInvokeItemResult.status = mJsonObject.optInt("status");
            mCheckBankCardInvokeItemResult.msg = mJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mCheckBankCardInvokeItemResult;
    }
}
