/*
 * Requests the list of bank names; the URL carries only the id/token string. DeserializeResult
 * reads status, msg and the "data" array, adding each element's string form to cardList.
 */
package com.brivalio.qiyunxinim.bankcard;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListInvokeItem extends BaseHttpInvokeItem {
    public BankCardListInvokeItemResult getOutPut() {
        return (BankCardListInvokeItemResult) GetResultObject();
    }

    public BankCardListInvokeItem() {
        String url = APIConfiguration.getBaseUrl() + "Communal/Bank/bankList?" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public class BankCardListInvokeItemResult extends HttpInvokeResult {
        /**
         * Initialised here, so the list is empty rather than null when "data" is missing or
         * parsing fails.
         */
        public ArrayList<String> cardList = new ArrayList<>();
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        BankCardListInvokeItemResult mBankCardListInvokeItemResult = new BankCardListInvokeItemResult();
        try {
            JSONObject mJsonObject = new JSONObject(responseBody);
            mBankCardListInvokeItemResult.status = mJsonObject.optInt("status");
            mBankCardListInvokeItemResult.msg = mJsonObject.optString("msg");
            // A missing or non-array "data" gives null, and the list stays empty. For example,
            // data ["A","B"] yields cardList [A, B] in that order.
            JSONArray jsonArray = mJsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    mBankCardListInvokeItemResult.cardList.add(jsonArray.optString(i));
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so a malformed body leaves the list
            // empty and status and msg unset.
            e.printStackTrace();
        }
        return mBankCardListInvokeItemResult;
    }
}
