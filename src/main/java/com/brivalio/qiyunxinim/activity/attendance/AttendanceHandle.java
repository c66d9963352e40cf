/*
 * Wraps four attendance requests over HttpRequestHandle.onBaseRequest, each passing 0, and turns
 * every callback into exactly one listener call. The two write calls share request, which reads
 * the common HttpInvokeResult; the two reads parse their own result types. A null result object or
 * a null parsed output becomes status -1 with the fail reason. In that case the data fields come
 * back as empty strings or a null list.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

/**
 * 考勤：设置和读取公司的考勤时间、签到签退、我的考勤记录。status 0 成功，-1 表示请求失败。
 */
public class AttendanceHandle {

    public interface IAttendanceResultListener {
        void onResult(int status, String msg);
    }

    public interface IGetSignInTimeListener {
        void onGetSignInResult(int status, String msg, String address, String sign_in_time, String sign_out_time,
                               String latitude, String longitude);
    }

    public interface IGetAttendanceListListener {
        void onGetAttendanceListResult(int status, String msg, ArrayList<String> times);
    }

    /**
     * Sends the company's start and end times and location through SetTimeTableInvokeItem; the
     * listener only gets status and msg.
     */
    public void setTimeLable(int entid, String startTime, String endTime, String latitude, String longitude,
                             IAttendanceResultListener listener) {
        request(new SetTimeTableInvokeItem(entid, startTime, endTime, latitude, longitude), listener);
    }

    public void addAttendance(String entid, int type, String longitude, String latitude, IAttendanceResultListener listener) {
        request(new AddAttendanceInvokeItem(entid, type, longitude, latitude), listener);
    }

    /**
     * On failure all five data strings are empty, never null, so a listener can show them without
     * checking.
     */
    public void getSignInTime(int entid, final IGetSignInTimeListener listener) {
        HttpRequestHandle.onBaseRequest(new GetTimeTableInvokeItem(entid), 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                // A missing result object and an unparsed output are both treated as failure.
                GetTimeTableInvokeItem.GetTimeTableInvokeItemResult r = resultObject == null ? null
                        : ((GetTimeTableInvokeItem) resultObject).getOutPut();
                if (r != null) {
                    listener.onGetSignInResult(r.status, r.msg, r.address, r.sign_in_time, r.sign_out_time, r.latitude, r.longitude);
                } else {
                    listener.onGetSignInResult(-1, failReason, "", "", "", "", "");
                }
            }
        });
    }

    /**
     * type selects sign-in or sign-out records; on failure the list is null, so listeners must
     * check status before using it.
     */
    public void getAttendanceList(int entid, int type, final IGetAttendanceListListener listener) {
        HttpRequestHandle.onBaseRequest(new GetAttendanceListInvokeItem(entid, type), 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                GetAttendanceListInvokeItem.GetAttendanceListInvokeItemResult r = resultObject == null ? null
                        : ((GetAttendanceListInvokeItem) resultObject).getOutput();
                if (r != null) {
                    listener.onGetAttendanceListResult(r.status, r.msg, r.arrayList);
                } else {
                    listener.onGetAttendanceListResult(-1, failReason, null);
                }
            }
        });
    }

    /**
     * Shared by both write requests; status and msg come from the base class's getOutput, so any
     * BaseHttpInvokeItem works here.
     */
    private void request(BaseHttpInvokeItem item, final IAttendanceResultListener listener) {
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
                if (result != null) {
                    listener.onResult(result.status, result.msg);
                } else {
                    listener.onResult(-1, failReason);
                }
            }
        });
    }
}
