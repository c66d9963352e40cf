/*
 * Builds the request that fetches a friend's remark, and parses the JSON reply into a status, a
 * message and a user entity. The constructor fixes the URL from the friend id plus the shared
 * id-and-token query part. getOutPut casts the base class's stored result back to this result type
 * for RemarkHandle to read.
 */
package com.brivalio.qiyunxinim.activity.remark;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取好友的昵称 号码 解释信息
 */
public class GetFriendMemoInvokeItem extends BaseHttpInvokeItem
{

    public GetFriendMemoInvokeItemResult getOutPut()
    {
        // The cast holds only when the stored result is a GetFriendMemoInvokeItemResult; a null
        // result passes through as null.
        return (GetFriendMemoInvokeItemResult)GetResultObject();
    }

    public GetFriendMemoInvokeItem(String custId)
    {
        // custId goes into the query string as given, without the encoding that the save request
        // applies to its text fields.
        String url =
            APIConfiguration.getBaseUrl() + "Friend/Friend/getFriendMemo?" + "custid=" + custId + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
    
    @Override
    protected Object DeserializeResult(String responseBody)
    {
        GetFriendMemoInvokeItemResult result = new GetFriendMemoInvokeItemResult();
        JSONObject json = null;
        
        try
        {
            json = new JSONObject(responseBody);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // Text that fails to parse leaves json null, and the whole result becomes null so callers
        // can tell a bad reply from a parsed one.
        if (json == null)
        {
            result = null;
        }
        else
        {
            // optInt and optString yield 0 and an empty string for an absent key, so a reply with
            // no status key reads as status 0.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject dataJson = json.optJSONObject("data");
            // Without a data object the result keeps the empty entity it was created with, so
            // qyxUserEntity is never null in a parsed result.
            if (dataJson != null)
            {
                result.qyxUserEntity = desQYXUserEntity(dataJson);
            }
        }
        
        return result;
    }
    
    /**
     * 解释用户实体
     */
    private QYXUserEntity desQYXUserEntity(JSONObject json)
    {
        QYXUserEntity mQYXUserEntity = new QYXUserEntity();
        mQYXUserEntity.custid = json.optString("custid");
        // The reply's nickname, phonenumber and memo keys fill the entity's remark fields, not its
        // profile fields.
        mQYXUserEntity.remarkname = json.optString("nickname");
        mQYXUserEntity.remarkPhonenumber =json.optString("phonenumber");
        mQYXUserEntity.remarkMemo = json.optString("memo");
        return mQYXUserEntity;
    }
    
    /**
     * 获取好友昵称 号码 解释 返回结果
     */
    public class GetFriendMemoInvokeItemResult extends HttpInvokeResult
    {
        public QYXUserEntity qyxUserEntity = new QYXUserEntity();
    }
}
