/*
 * Builds the request that saves a friend's nickname, phone numbers and memo, and parses the JSON
 * reply into a status and a message. The three text values are encoded into the query string.
 * DeserializeResult returns null for a body that does not parse, and getOutPut casts the base
 * class's stored result to the empty result type.
 */
package com.brivalio.qiyunxinim.activity.remark;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存好友的昵称 号码 解释信息
 */
public class SetFriendMemoInvokeItem extends BaseHttpInvokeItem
{

    public SetFriendMemoInvokeItemResult getOutPut()
    {
        return (SetFriendMemoInvokeItemResult)GetResultObject();
    }

    public SetFriendMemoInvokeItem(String custId, String nickname, String phonenumber, String memo)
    {
        // Only the three user-entered values pass through StringUtils.encodeParams; custId is
        // appended as given. The phone value arrives as one comma-joined string built by
        // SetRemarkActivity.
        String url =
            APIConfiguration.getBaseUrl() + "Friend/Friend/setFriendMemo?" + "custid=" + custId + "&nickname="
                + StringUtils.encodeParams(nickname) + "&phonenumber=" + StringUtils.encodeParams(phonenumber)
                + "&memo=" + StringUtils.encodeParams(memo) + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody)
    {
        SetFriendMemoInvokeItemResult result = new SetFriendMemoInvokeItemResult();
        JSONObject json = null;

        try
        {
            json = new JSONObject(responseBody);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (json == null)
        {
            // A null result here lets RemarkHandle report -1 instead of a server status.
            result = null;
        }
        else
        {
            // Missing keys read as status 0 and an empty message through optInt and optString.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        }

        return result;
    }

    /**
     * 保存好友昵称 号码 解释 返回结果
     */
    public class SetFriendMemoInvokeItemResult extends HttpInvokeResult
    {

    }
}
