/*
 * Creates a red packet. The amount, number, type and blessing go into the query string, while the
 * pay password is passed to SetRequestParams instead of the URL. The reply's status and msg are
 * read, plus the new packetsid from data when it is present.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class CreateRedInvokItem extends
        HttpInvokeItem
{
    public CreateRedInvokItemResult getOutput()
    {
        return (CreateRedInvokItemResult) GetResultObject();
    }

    /**创建红包*/
    public CreateRedInvokItem(String amount, String number, int type, String blessing,  String paypassword)
    {
        // The number and blessing are URL-encoded, but the amount is appended exactly as passed.
        String url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/createPackets?amount=" +
                amount + "&number=" + StringUtils.encodeParams(number) + "&type=" + type + "&blessing=" +
                StringUtils.encodeParams(blessing) + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
        HashMap<String, String> mRequestParams = new HashMap<String, String>();
        mRequestParams.put("paypassword", paypassword);
        SetRequestParams(mRequestParams);
    }

    // 解析代码：
    @Override
    protected Object DeserializeResult(String responseBody)
    {
        // The result is returned even when the body fails to parse, in which case none of its
        // fields are filled.
        CreateRedInvokItemResult result = new CreateRedInvokItemResult();
        try
        {
            JSONObject json = new JSONObject(responseBody);

            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject jsonObject = json.optJSONObject("data");
            // The packetsid stays null when the reply has no data object.
            if(jsonObject != null)
            {
                result.packetsid = jsonObject.optString("packetsid");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public class CreateRedInvokItemResult extends
            HttpInvokeResult
    {
        public String  packetsid;
    }
}
