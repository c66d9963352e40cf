/*
 * Fetches one page of a user's red-packet records for a given year, picking the received list when
 * type is 1 and the sent list for any other type. The reply's data object supplies the summary
 * counts and total, and desRedEntity maps each entry of myPacketsList to a RedEntity. The
 * constructor only sets the URL; DeserializeResult runs on the response body, and getOutput
 * returns the parsed result.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSendOrReceivedRecordInvokItem extends
        HttpInvokeItem
{
    public GetSendOrReceivedRecordInvokItemResult getOutput()
    {
        return (GetSendOrReceivedRecordInvokItemResult) GetResultObject();
    }

    /**
     * 获取红包领取记录
     *
     * @param year      年份
     * @param pageIndex 页码
     * @param type      1领取红包 2 发红包
     */
    public GetSendOrReceivedRecordInvokItem(int type, String year, int pageIndex)
    {
        String url;
        // Only the value 1 selects received records, so 2 or any other value selects sent ones.
        // Both URLs use a page size of 12 and pass the year without encoding.
        if (type == 1)
        {
            url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/myPacketsList?year=" + year + "&pageIndex=" + pageIndex + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        } else
        {
            url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/mySendPacketsList?year=" + year + "&pageIndex=" + pageIndex + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        }
        SetUrl(url);
    }

    // 解析代码：
    @Override
    protected Object DeserializeResult(String responseBody)
    {
        // The result is returned even when parsing fails, with its list empty and its counts left
        // at their initial values.
        GetSendOrReceivedRecordInvokItemResult result = new GetSendOrReceivedRecordInvokItemResult();
        try
        {
            JSONObject json = new JSONObject(responseBody);

            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject jsonObject = json.optJSONObject("data");
            // The summary fields and the list are filled only when data is a JSON object.
            if (jsonObject != null)
            {
                result.myPacketsLuckNum = jsonObject.optInt("myPacketsLuckNum");
                result.myPacketsNum = jsonObject.optInt("myPacketsNum");
                result.myPacketsTotalAmount = jsonObject.optString("myPacketsTotalAmount");
                JSONArray arr = jsonObject.optJSONArray("myPacketsList");
                if (arr != null && arr.length() > 0)
                {
                    int length = arr.length();
                    for (int i = 0; i < length; i++)
                    {
                        result.arrayList.add(desRedEntity(arr.optJSONObject(i)));
                    }
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps one record. The number, opennumber, fnickname, fcustid and isluck keys are copied only
     * when present, so absent ones keep RedEntity's defaults. The other keys fall back to 0 or an
     * empty string through optInt and optString.
     */
    private RedEntity desRedEntity(JSONObject json)
    {
        RedEntity entity = new RedEntity();
        entity.id = json.optInt("id");
        if (json.has("number"))
        {
            entity.number = json.optInt("number");
        }
        if (json.has("opennumber"))
        {
            entity.opennumber = json.optInt("opennumber");
        }
        entity.amount = json.optString("amount");
        entity.packetsid = json.optString("packetsid");
        entity.custid = json.optString("custid");
        if (json.has("fnickname"))
        {
            entity.fnickname = json.optString("fnickname");
        }
        entity.createtime = json.optString("createtime");
        if (json.has("fcustid"))
        {
            entity.fcustid = json.optString("fcustid");
        }
        if (json.has("isluck"))
        {
            entity.isluck = json.optInt("isluck");
        }
        entity.type = json.optInt("type");


        return entity;
    }

    public class GetSendOrReceivedRecordInvokItemResult extends
            HttpInvokeResult
    {
        /**
         * Summary values read from data; myPacketsTotalAmount is kept in the server's string form.
         */
        public int myPacketsLuckNum;
        public int myPacketsNum;
        public String myPacketsTotalAmount;
        public ArrayList<RedEntity> arrayList = new ArrayList<>();
    }
}
