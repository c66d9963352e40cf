/*
 * Builds the GET request for a paged people search and parses its JSON reply into a list of users.
 * The constructor assembles the whole query string from page, sex and area and hands it to SetUrl.
 * DeserializeResult later turns the response body into a SearchPeopleInvokeItemResult, which
 * callers read through getOutPut after the request completes.
 */
package com.brivalio.qiyunxinim.activity.search;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细搜索
 */
public class SearchPeopleInvokeItem extends BaseHttpInvokeItem {

    /**
     * The list starts empty, so a reply whose status is not 0, or that has no data array, yields
     * an empty list rather than null.
     */
    public class SearchPeopleInvokeItemResult extends HttpInvokeResult {
        public ArrayList<QYXUserEntity> arrayList;

        public SearchPeopleInvokeItemResult() {
            arrayList = new ArrayList<QYXUserEntity>();
        }
    }

    public SearchPeopleInvokeItemResult getOutPut() {
        return (SearchPeopleInvokeItemResult) GetResultObject();
    }

    public SearchPeopleInvokeItem(int page, int sex, String area) {
        StringBuilder urlsb = new StringBuilder();
        urlsb.append(APIConfiguration.getBaseUrl());
        urlsb.append("Personell/Personell/search?");
        String searchSex = ""+sex;
        // Sex 2 means no filter. For example, sex 2, area "X", page 1 gives
        // "…search?sex=&area=X&interests=&pageIndex=1&pageSize=12&" followed by the account and
        // token part.
        if(sex==2){
            searchSex = "";
        }
        urlsb.append("sex=" + searchSex + "&");
        urlsb.append("area=" + area + "&");
        urlsb.append("interests=&");
        urlsb.append("pageIndex=" + page + "&");
        // The page size is fixed at 12, and the caller advances pageIndex one page at a time.
        urlsb.append("pageSize=12&");
        urlsb.append(APIConfiguration.getCustIdAndToken());
        SetUrl(urlsb.toString());
    }

    @Override
    protected Object DeserializeResult(String httpResultString) {
        SearchPeopleInvokeItemResult cResult = new SearchPeopleInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(httpResultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unparsable body yields a null result instead of an empty one; the list screen relies
        // on that null to roll back its page counter.
        if (json == null) {
            cResult = null;
        } else {
            cResult.status = json.optInt("status");
            cResult.msg = json.optString("msg");
            // Users are only read when status is 0; any other status keeps msg and an empty list.
            if(cResult.status==0){
                JSONArray array = json.optJSONArray("data");
                if(array!=null){
                    int count = array.length();
                    for(int index=0;index<count;index++){
                        QYXUserEntity user = desQYXUserEntity(array.optJSONObject(index));
                        cResult.arrayList.add(user);
                    }
                }
            }
        }

        return cResult;
    }

    private QYXUserEntity desQYXUserEntity(JSONObject json){
        QYXUserEntity mQYXUserEntity = new QYXUserEntity();
        //  custid : 账号
        //        Nickname : 昵称
        //        Sex : 性别0 女 1 男
        //        Area : 地区
        mQYXUserEntity.custid =json.optString("custid");
        mQYXUserEntity.nickname = json.optString("nickname");
        // A missing sex field reads as 0, which the result adapter renders with the woman icon.
        mQYXUserEntity.sex = json.optInt("sex");
        mQYXUserEntity.area = json.optString("area");
        return mQYXUserEntity;
    }
}
