/*
 * Builds the addAttendance request URL from the base URL, the company id, the type and the
 * coordinates, followed by the account's id and token query, and hands it to SetUrl.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 签到、签退（type 1 签到或外勤，2 签退），带当前位置
 */
public class AddAttendanceInvokeItem extends BaseHttpInvokeItem {

    public AddAttendanceInvokeItem(String entid, int type, String longitude, String latitude) {
        String url = APIConfiguration.getBaseUrl() + "Oa/Attendance/addAttendance" + "?entid=" + entid + "&type=" + type
                + "&longitude=" + longitude + "&latitude=" + latitude + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
}
