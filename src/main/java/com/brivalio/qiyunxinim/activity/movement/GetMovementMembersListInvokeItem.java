/*
 * Requests one page of an activity's members, 12 per page, and parses the JSON reply into a list
 * of QYXUserEntity. It follows the same steps as the activity list: parse, copy status and msg,
 * stop on a nonzero status, then map each "data" element.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovementMembersListInvokeItem extends BaseHttpInvokeItem {

    @Override
    public GetMovementMembersListInvokeItemResult getOutput() {
        return (GetMovementMembersListInvokeItemResult) GetResultObject();
    }

    public GetMovementMembersListInvokeItem(int page, int activityid) {
        // page and activityid are put into the query string as given, and pageSize is fixed at 12.
        String url = APIConfiguration.getBaseUrl() + "Activity/Activity/getMemberList?activityid=" + activityid + "&pageIndex=" + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public class GetMovementMembersListInvokeItemResult extends HttpInvokeResult {
        ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetMovementMembersListInvokeItemResult result = new GetMovementMembersListInvokeItemResult();

        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null for a body that is not a JSON object, not an error result.
        if (json == null) {
            return null;
        }

        result.status = json.optInt("status");
        result.msg = json.optString("msg");
        // Any status other than 0 returns with msg set and an empty member list.
        if (result.status != 0) {
            return result;
        }

        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                QYXUserEntity entity = desQYXUserEntity(jsonArray.optJSONObject(i));
                result.arrayList.add(entity);
            }
        }
        return result;
    }

    private QYXUserEntity desQYXUserEntity(JSONObject jsonObject) {
        QYXUserEntity qyxUserEntity = new QYXUserEntity();
        // Only custid, nickname, sex and status are copied; other QYXUserEntity fields keep their
        // defaults.
        qyxUserEntity.custid = jsonObject.optString("custid");
        qyxUserEntity.nickname = jsonObject.optString("nickname");
        qyxUserEntity.sex = jsonObject.optInt("sex");
        qyxUserEntity.status = jsonObject.optInt("status");
        return qyxUserEntity;
    }
}
