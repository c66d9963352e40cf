/*
 * Opens a red packet by its packetsid and parses the reply into the single ReceiveRedEntity held
 * by the result. That entity combines three things: the picked amount and opened flag, the
 * packet's details from redPacketsInfo, and the open records from packetsOpenList. Each open
 * record is mapped by desRedRecordEntity. The constructor sets the URL, and DeserializeResult
 * fills the entity, which keeps its defaults when data is missing or the body fails to parse.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenRedInvokItem extends HttpInvokeItem
{
    public OpenRedInvokItemResult getOutput()
    {
        return (OpenRedInvokItemResult) GetResultObject();
    }

    /**
     * 抢红包
     */
    public OpenRedInvokItem(String packetsid)
    {
        // The packetsid is appended without encoding.
        String url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/openPackets?packetsid=" + packetsid + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    // 解析代码：
    @Override
    protected Object DeserializeResult(String responseBody)
    {
        OpenRedInvokItemResult result = new OpenRedInvokItemResult();
        try
        {
            JSONObject json = new JSONObject(responseBody);

            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null)
            {
                //pickAmount	string	领取金额
                //isOpened	int	是否已经打开红包
                //redPacketsInfo	object	红包信息
                //packetsOpenList	array	红包领取记录
                result.mReceiveRedEntity.pickAmount = jsonObject.optString("pickAmount");
                // The pickAmount and isOpened values come straight from data, not from the nested
                // redPacketsInfo object.
                result.mReceiveRedEntity.isOpened = jsonObject.optInt("isOpened");

                // Packet details are nested in redPacketsInfo. The tcustid, chatid and spendtime
                // values are read as longs and the amounts as strings, and the server's leftnum
                // key maps to leftPacketsNum.
                JSONObject redPacketsInfoJson = jsonObject.optJSONObject("redPacketsInfo");
                if (redPacketsInfoJson != null)
                {
                    result.mReceiveRedEntity.custId = redPacketsInfoJson.optString("custid");
                    result.mReceiveRedEntity.tcustId = redPacketsInfoJson.optLong("tcustid");
                    result.mReceiveRedEntity.chatid = redPacketsInfoJson.optLong("chatid");
                    result.mReceiveRedEntity.nickName = redPacketsInfoJson.optString("nickname");
                    result.mReceiveRedEntity.blessing = redPacketsInfoJson.optString("blessing");
                    result.mReceiveRedEntity.amount = redPacketsInfoJson.optString("amount");
                    result.mReceiveRedEntity.packetsid = redPacketsInfoJson.optString("packetsid");
                    result.mReceiveRedEntity.number = redPacketsInfoJson.optInt("number");
                    result.mReceiveRedEntity.opennumber = redPacketsInfoJson.optInt("opennumber");
                    result.mReceiveRedEntity.openamount = redPacketsInfoJson.optString("openamount");
                    result.mReceiveRedEntity.leftPacketsNum = redPacketsInfoJson.optInt("leftnum");
                    result.mReceiveRedEntity.expired = redPacketsInfoJson.optInt("expired");
                    result.mReceiveRedEntity.spendtime = redPacketsInfoJson.optLong("spendtime");
                }

                // Open records are appended to the entity's own list, so one result carries both
                // the packet and every recorded opening.
                JSONArray jsonArray = jsonObject.optJSONArray("packetsOpenList");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++)
                    {
                        result.mReceiveRedEntity.arrayList.add(desRedRecordEntity(
                                jsonArray.optJSONObject(i)));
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
     * Maps one open record: the server's amount and time keys go into recordMoney and recordTime,
     * and any missing key gives an empty string or 0.
     */
    private RedRecordEntity desRedRecordEntity(JSONObject json)
    {
        RedRecordEntity mRedRecordEntity = new RedRecordEntity();
        mRedRecordEntity.custId = json.optString("custid");
        mRedRecordEntity.nickName = json.optString("nickname");
        mRedRecordEntity.recordMoney = json.optString("amount");
        mRedRecordEntity.isluck=json.optInt("isluck");
        mRedRecordEntity.recordTime = json.optString("time");
        mRedRecordEntity.thankswords = json.optString("thankswords");
        return mRedRecordEntity;
    }

    public class OpenRedInvokItemResult extends
            HttpInvokeResult
    {
        /**
         * Created eagerly, so the entity is non-null even when the reply has no data object.
         */
        public ReceiveRedEntity mReceiveRedEntity = new ReceiveRedEntity();
    }
}
