/*
 * Builds the attendance-list request for one enterprise and punch type, and turns the JSON reply
 * into a result with status, msg and a list of punch times. The constructor only sets the URL.
 * DeserializeResult fills a GetAttendanceListInvokeItemResult, and getOutput returns it by casting
 * the stored result object.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我在该公司的考勤记录（type 1 签到，2 签退），新的在前；每条是打卡时间
 */
public class GetAttendanceListInvokeItem extends BaseHttpInvokeItem {
    @Override
    public GetAttendanceListInvokeItemResult getOutput() {
        return (GetAttendanceListInvokeItemResult) GetResultObject();
    }

    public GetAttendanceListInvokeItem(int entid, int type) {
        // The cust id and token from APIConfiguration go on the end of the query. For example,
        // entid 7 and type 2 give attendanceList?entid=7&type=2 followed by them.
        String url = APIConfiguration.getBaseUrl() + "Oa/Attendance/attendanceList" + "?entid=" + entid + "&type=" + type
                + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetAttendanceListInvokeItemResult result = new GetAttendanceListInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            // If the reply has no data array, arrayList stays empty rather than null. Each entry
            // adds only its time string, in the order the server sent them.
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    result.arrayList.add(data.optJSONObject(i).optString("time"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class GetAttendanceListInvokeItemResult extends HttpInvokeResult {
        public ArrayList<String> arrayList = new ArrayList<String>();
    }
}
