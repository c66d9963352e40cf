/*
 * Builds the request that asks the server to send a registration invitation to one phone number,
 * and turns the JSON reply into a status and message. The constructor only sets the URL. A request
 * queue then runs the item and hands the response text to DeserializeResult, and getOutPut
 * afterwards returns the parsed object.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import com.qiyunxin.android.http.utils.StringUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationContactsByPhoneBookInvokeItem extends BaseHttpInvokeItem {

    public InvitationContactsByPhoneBookInvokeItemResult getOutPut() {

        return (InvitationContactsByPhoneBookInvokeItemResult) GetResultObject();
    }

    public InvitationContactsByPhoneBookInvokeItem(String username) {
        String time=DateUtils.getCurrentSeconds()+"";
        // The signature is MD5 applied twice to "username_time". It uses the same seconds value
        // that is sent as the time parameter, so both must come from the single time string above.
        String sign= Utils.md5(Utils.md5(username+"_"+time));
        String url = APIConfiguration.getBaseUrl()+"Cust/Cust/invitRegister?username="+StringUtils.encodeParams(username)+"&time="+time+"&sign="+sign+"&regtype=1&"+APIConfiguration.getCustIdAndToken();

        SetUrl(url);
    }
    @Override
    protected Object DeserializeResult(String responseString) {
        InvitationContactsByPhoneBookInvokeItemResult result = new InvitationContactsByPhoneBookInvokeItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that is not a JSON object gives a null result, which PhoneBookHandle reports to
        // its listener as status -1.
        if (jsonObject == null) {
            result = null;
        } else {
            result.status = jsonObject.optInt("status");
            result.msg = jsonObject.optString("msg");
        }
        return result;
    }

    public class InvitationContactsByPhoneBookInvokeItemResult extends HttpInvokeResult {

    }

}
