/*
 * Builds the GET request that saves an entity's attendance start and end times and its
 * coordinates. It then reads the JSON reply into a status and message result. The query values are
 * appended to the URL exactly as given, followed by the customer id and token parameters.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置考勤时间
 */
public class SetTimeTableInvokeItem extends BaseHttpInvokeItem {
    public SetTimeTableInvokeItemResult getOutPut()
    {
        // Casts whatever DeserializeResult produced, so it only holds a result after the request
        // has run.
        return (SetTimeTableInvokeItemResult) GetResultObject();
    }

    public SetTimeTableInvokeItem(int entid,String startTime, String endTime,String latitude,String longitude)  {
        String url=  APIConfiguration.getBaseUrl()+"Oa/Attendance/setTimeTable"+"?entid="+entid+"&starttime="+startTime+"&endtime="+endTime
                +"&longitude="+longitude+"&latitude="+latitude+"&"+APIConfiguration.getCustIdAndToken();

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {

        // Made before parsing, so malformed JSON still returns an object whose status and msg were
        // never set from the reply.
        SetTimeTableInvokeItemResult result=new SetTimeTableInvokeItemResult();

        try {
            JSONObject json=new JSONObject(responseBody);
            // optInt returns 0 and optString returns "" when a key is missing. A reply without
            // "status" therefore reads as status 0, which callers treat as success.
            result.status= json.optInt("status");
            result.msg= json.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public class SetTimeTableInvokeItemResult extends HttpInvokeResult {

    }
}
