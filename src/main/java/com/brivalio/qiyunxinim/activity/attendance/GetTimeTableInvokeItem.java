/*
 * Requests one enterprise's attendance settings and reads the reply into a
 * GetTimeTableInvokeItemResult: status, msg, the check-in address, the start and end times and the
 * coordinates. The URL is fixed in the constructor. DeserializeResult builds the result, and
 * getOutPut returns it by casting the stored result object.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取考勤时间（公司的考勤地点、上下班时间）
 */
public class GetTimeTableInvokeItem extends BaseHttpInvokeItem {
    public GetTimeTableInvokeItemResult getOutPut() {
        return (GetTimeTableInvokeItemResult) GetResultObject();
    }

    public GetTimeTableInvokeItem(int entid) {
        String url = APIConfiguration.getBaseUrl() + "Oa/Attendance/getTimeTable" + "?entid=" + entid + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetTimeTableInvokeItemResult result = new GetTimeTableInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.address = data.optString("address");
                // The server's starttime and endtime are stored as the sign-in and sign-out times.
                // Latitude and longitude stay strings, so callers have to parse them.
                result.sign_in_time = data.optString("starttime");
                result.sign_out_time = data.optString("endtime");
                result.latitude = data.optString("latitude");
                result.longitude = data.optString("longitude");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class GetTimeTableInvokeItemResult extends HttpInvokeResult {
        /**
         * All five fields start as empty strings, so a reply without data, or with a key missing,
         * still gives non-null values.
         */
        public String address = "", sign_in_time = "", sign_out_time = "", latitude = "", longitude = "";
    }
}
