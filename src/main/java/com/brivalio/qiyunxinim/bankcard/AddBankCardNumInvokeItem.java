/*
 * Builds the request that binds a card to the signed-in account and turns the JSON reply into a
 * status and message. The constructor puts everything into the URL query: card, bank name, code,
 * account name, a seconds timestamp, a sign and the id/token string from APIConfiguration.
 * getOutPut casts the stored result back to the inner type.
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

public class AddBankCardNumInvokeItem extends BaseHttpInvokeItem {
    public AddBankCardNumInvokeItemResult getOutPut() {
        return (AddBankCardNumInvokeItemResult) GetResultObject();
    }

    public AddBankCardNumInvokeItem(String bankcard, String bankname, String accountname, String vercode) {
        // Read once, so the time parameter and the value inside the sign are the same number.
        String currentSeconds = DateUtils.getCurrentSeconds() + "";
        // The sign is MD5 applied twice: for phone P and seconds T it hashes "P_T", then hashes
        // that result again.
        String md5Mobile = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone() + "_" + currentSeconds));
        String url = APIConfiguration.getBaseUrl() + "Purse/Purse/bindBankCard?bankcard=" + StringUtils.encodeParams(bankcard) + "&bankname=" + StringUtils.encodeParams(bankname) + "&vercode=" +
                StringUtils.encodeParams(vercode) + "&time=" + currentSeconds + "&sign=" + md5Mobile + "&accountname=" + StringUtils.encodeParams(accountname) + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public class AddBankCardNumInvokeItemResult extends HttpInvokeResult {
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        AddBankCardNumInvokeItemResult mAddBankCardNumInvokeItemResult = new AddBankCardNumInvokeItemResult();
        try {
            // Only building the JSONObject can throw here. A malformed body is printed and the
            // result is still returned, with status and msg not set by this method; optInt and
            // optString give 0 and "" for missing keys.
            JSONObject mJsonObject = new JSONObject(responseBody);
            mAddBankCardNumInvokeItemResult.status = mJsonObject.optInt("status");
            mAddBankCardNumInvokeItemResult.msg = mJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mAddBankCardNumInvokeItemResult;
    }
}
