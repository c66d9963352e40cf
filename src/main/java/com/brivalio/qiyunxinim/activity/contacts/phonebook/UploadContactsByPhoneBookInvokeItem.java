/*
 * Sends a set of mobile numbers to the friend-check endpoint and turns the JSON reply into a
 * result object holding status, message and a list of matched contacts. The constructor only sets
 * the URL. DeserializeResult produces the nested result type, and getOutPut casts whatever
 * GetResultObject returns back to that type.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadContactsByPhoneBookInvokeItem extends BaseHttpInvokeItem {

    public UploadContactsByPhoneBookInvokeItemResult getOutPut() {
        return (UploadContactsByPhoneBookInvokeItemResult) GetResultObject();
    }

    public UploadContactsByPhoneBookInvokeItem(String mobiles) {
        String url;
        // The mobiles string is URL-encoded through StringUtils.encodeParams, so separators inside
        // it stay inside the single mobiles parameter; customer id and token follow after an
        // ampersand.
        url = APIConfiguration.getBaseUrl() + "Friend/Friend/checkByMobile?mobiles=" + StringUtils.encodeParams(mobiles)
                + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String httpResult) {
        UploadContactsByPhoneBookInvokeItemResult result = new UploadContactsByPhoneBookInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(httpResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not valid JSON only prints the exception, so the method then returns null
        // instead of an empty result, and getOutPut returns null too.
        if (json == null) {
            result = null;
        } else {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            // Contacts are read only when status is 0; any other status keeps status and msg but
            // leaves arrayList empty.
            if (result.status == 0) {
                JSONArray arr = json.optJSONArray("data");
                if (arr != null) {
                    int length = arr.length();
                    for (int i = 0; i < length; i++) {
                        result.arrayList.add(desMobileContatcsEntity(arr.optJSONObject(i)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Missing keys fall back to org.json's optString default for the text fields and to 0 for the
     * two int flags.
     */
    private MobileContatcsEntity desMobileContatcsEntity(JSONObject json) {
        MobileContatcsEntity mMobileContatcsEntity = new MobileContatcsEntity();
        mMobileContatcsEntity.mobilePhone = json.optString("mobile");
        mMobileContatcsEntity.nickName = json.optString("nickname");
        mMobileContatcsEntity.custId = json.optString("custid");
        mMobileContatcsEntity._isfriend = json.optInt("_isfriend");
        mMobileContatcsEntity._invited = json.optInt("_invited");
        return mMobileContatcsEntity;
    }

    /**
     * arrayList starts as an empty list, so a parsed result never holds a null list.
     */
    public class UploadContactsByPhoneBookInvokeItemResult extends HttpInvokeResult {
        public ArrayList<MobileContatcsEntity> arrayList = new ArrayList<>();
    }
}
