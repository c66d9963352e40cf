/*
 * Asks the server for the years that have red-packet records and collects them as strings. The
 * constructor sets a URL that carries only the customer id and token, and DeserializeResult fills
 * status, msg and the years list.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRedOpenYearInvokItem extends
        HttpInvokeItem
{
    public GetRedOpenYearInvokItemResult getOutput()
    {
        return (GetRedOpenYearInvokItemResult) GetResultObject();
    }

    /**
     * 获取所有年份
     */
    public GetRedOpenYearInvokItem()
    {
        String url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/packetsOpenYear?" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    // 解析代码：
    @Override
    protected Object DeserializeResult(String responseBody)
    {
        GetRedOpenYearInvokItemResult result = new GetRedOpenYearInvokItemResult();
        try
        {
            JSONObject json = new JSONObject(responseBody);

            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            // The data array is read element by element with optString, so a numeric entry such as
            // 12 is stored as the string "12".
            JSONArray jsonObject = json.optJSONArray("data");
            if (jsonObject != null)
            {
                int length = jsonObject.length();
                for (int i = 0; i < length; i++)
                {
                    result.years.add(jsonObject.optString(i));
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A missing data array or an unparseable body leaves years as an empty list rather than
        // null.
        return result;
    }

    public class GetRedOpenYearInvokItemResult extends
            HttpInvokeResult
    {
        public ArrayList<String> years = new ArrayList<>();
    }
}
