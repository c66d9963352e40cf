/*
 * Builds the request that unbinds a card. The card number, a seconds timestamp and a sign go in
 * the URL, and the pay password goes in a parameter map instead. The sign is derived exactly as in
 * AddBankCardNumInvokeItem, and the reply is reduced to status and msg.
 */
package com.brivalio.qiyunxinim.bankcard;

import com.qiyunxin.android.http.utils.StringUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class DeleteBankCardNumInvokeItem extends BaseHttpInvokeItem {
    public DeleteBankCardNumInvokeItemResult getOutPut() {
        return (DeleteBankCardNumInvokeItemResult) GetResultObject();
    }

    public DeleteBankCardNumInvokeItem(String bankcard, String paypassword) {
        // Read once, so the time parameter and the value hashed into the sign agree.
        String currentSeconds = DateUtils.getCurrentSeconds() + "";
        // The sign is MD5 of MD5 of phone + "_" + seconds: phone P at second T gives
        // md5(md5("P_T")).
        String md5Mobile = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone() + "_" + currentSeconds));
        String url = APIConfiguration.getBaseUrl() + "Purse/Purse/unbindBankCard?bankcard=" + StringUtils.encodeParams(bankcard) + "&time=" + currentSeconds + "&sign=" + md5Mobile + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
        // The pay password goes through SetRequestParams and not into the query string built
        // above.
        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        mRequestParams.put("paypassword", paypassword);
        SetRequestParams(mRequestParams);
    }

    public class DeleteBankCardNumInvokeItemResult extends HttpInvokeResult {
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        DeleteBankCardNumInvokeItemResult mDeleteBankCardNumInvokeItemResult = new DeleteBankCardNumInvokeItemResult();
        try {
            // Only this constructor can throw; on a malformed body the result is still returned,
            // with status and msg unset.
            JSONObject mJsonObject = new JSONObject(responseBody);
            mDeleteBankCardNumInvokeItemResult.status = mJsonObject.optInt("status");
            mDeleteBankCardNumInvokeItemResult.msg = mJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mDeleteBankCardNumInvokeItemResult;
    }
}
