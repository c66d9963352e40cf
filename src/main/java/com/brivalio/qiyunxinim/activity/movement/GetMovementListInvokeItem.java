/*
 * Builds a paged request for a list of activities and turns the JSON reply into MovementEntity
 * objects for display. The constructor picks one of three endpoints from type and passes the URL
 * to SetUrl. DeserializeResult parses the body, copies status and msg, and fills the list only
 * when status is 0. It hands each element of "data" to desMovementEntity, which copies raw fields
 * and then trims the time strings into short display parts. getOutput casts whatever
 * GetResultObject returns to this class's result type.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.text.TextUtils;

import com.pelvalor.android.utilities.DateTimeUtility;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovementListInvokeItem extends BaseHttpInvokeItem {

    /**
     * Every endpoint asks for 12 items per page, and only type 1 sends cust_id as custid. Any type
     * other than 1, 2 or 3 leaves url empty, so SetUrl receives an empty string.
     */
    public GetMovementListInvokeItem(int type, int page, String cust_id) {
        // type 活动类型 1=所有活动 2=个人报名的活动 3=个人发布的活动
        String url = "";
        if (type == 1) {
            url = APIConfiguration.getBaseUrl() + "Activity/Activity/getActivityList?custid="
                    + cust_id + "&pageIndex=" + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        } else if (type == 2) {
            url = APIConfiguration.getBaseUrl() + "Activity/Activity/mySignup?pageIndex="
                    + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        } else if (type == 3) {
            url = APIConfiguration.getBaseUrl() + "Activity/Activity/myIssuance?pageIndex="
                    + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        }
        SetUrl(url);
    }

    @Override
    public GetMovementListInvokeItemResult getOutput() {
        return (GetMovementListInvokeItemResult) GetResultObject();
    }

    public class GetMovementListInvokeItemResult extends HttpInvokeResult {
        /**
         * Stays empty when status is nonzero or the reply has no "data" array.
         */
        ArrayList<MovementEntity> arrayList = new ArrayList<MovementEntity>();
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetMovementListInvokeItemResult result = new GetMovementListInvokeItemResult();

        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that is not a JSON object gives null rather than a result carrying an error
        // status.
        if (json == null) {
            return null;
        }

        result.status = json.optInt("status");
        result.msg = json.optString("msg");
        // Only status 0 counts as success; any other value comes back with status and msg set and
        // an empty list.
        if (result.status != 0) {
            return result;
        }

        JSONArray arr = json.optJSONArray("data");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Elements are added in array order, so the list keeps the server's ordering.
                MovementEntity movementEntity = desMovementEntity(arr.optJSONObject(i));
                result.arrayList.add(movementEntity);
            }
        }
        return result;
    }

    private MovementEntity desMovementEntity(JSONObject json) {
        MovementEntity movementEntity = new MovementEntity();
        movementEntity.movementAddress = json.optString("address");
        movementEntity.movementTitle = json.optString("title");
        movementEntity.movementPublishCustId = json.optString("custid");
        movementEntity.movementPublishNickName = json.optString("nickname");
        movementEntity.movementStartTime = json.optString("starttime");
        movementEntity.movementFee = json.optString("fee");
        movementEntity.movementDescription = json.optString("description");
        movementEntity.movementCreateTime = json.optString("createtime");
        movementEntity.movementPersonNum = json.optInt("personnum");
        movementEntity.movementId = json.optInt("activityid");
        JSONObject coverJson = json.optJSONObject("cover");
        if (coverJson != null) {
            // Both cover fields are set only when both keys are present, so a cover with just one
            // of them leaves both unset.
            if (coverJson.has("fileid") && coverJson.has("filehash")) {
                movementEntity.movementCoverFileHash = coverJson.optString("filehash");
                movementEntity.movementCoverFileId = coverJson.optString("fileid");
            }
        }
        String startTime = json.optString("starttime");
        // "HH:mm" part of "yyyy-MM-dd HH:mm:ss"
        if (startTime.length() >= 16) {
            movementEntity.movementPublishSecond = startTime.substring(11, 16);
        }
        if (!TextUtils.isEmpty(movementEntity.movementCreateTime) && movementEntity.movementCreateTime.length() > 11) {
            // For a "yyyy-MM-dd HH:mm:ss" value, characters 5 to 9 are the "MM-dd" part; strings
            // of 11 characters or fewer are kept whole.
            movementEntity.movementCreateTime = movementEntity.movementCreateTime.substring(5, 10);
        }
        if (!TextUtils.isEmpty(movementEntity.movementStartTime) && movementEntity.movementStartTime.length() > 10) {
            // Keeps the first 11 characters, the "yyyy-MM-dd" date plus the space after it.
            movementEntity.movementStartTime = movementEntity.movementStartTime.substring(0, 11);
        }
        // The pattern needs seconds, so a start time without them, or an empty one, throws
        // ParseException and leaves movementPublishWeekDay unset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Reads starttime from the JSON again because movementStartTime was already cut to its
            // date part above.
            Date date = simpleDateFormat.parse(json.optString("starttime"));
            Calendar calendar = DateTimeUtility.convertDateToCalendar(date);
            movementEntity.movementPublishWeekDay = QyxDateUtils.getWeekDateString(calendar);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return movementEntity;
    }
}
