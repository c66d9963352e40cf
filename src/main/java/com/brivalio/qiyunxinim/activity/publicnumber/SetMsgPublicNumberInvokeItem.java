/*
 * Sends a public account's message setting, made of the account id and a push flag, as URL
 * parameters and reads back status and msg. The constructor sets the URL, and DeserializeResult
 * turns the body into a result, or into null if the body is not JSON.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMsgPublicNumberInvokeItem extends
        BaseHttpInvokeItem
{
    @Override
    public SetMsgPublicNumberInvokeItemResult getOutput()
    {
        return (SetMsgPublicNumberInvokeItemResult) GetResultObject();
    }


    /**
     * 设置公众号消息是否接收与屏蔽
     * */
    public SetMsgPublicNumberInvokeItem(String publicnoid, int push)
    {
        // The publicnoid is appended as given, without encoding, and push is written as its
        // decimal int value.
        String url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/msgSetting?publicnoid=" +
                publicnoid + "&push=" + push + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }



    @Override
    protected Object DeserializeResult(String responseBody)
    {
        SetMsgPublicNumberInvokeItemResult result = new SetMsgPublicNumberInvokeItemResult();
        JSONObject json = null;
        try
        {
            json = new JSONObject(responseBody);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A body that cannot be parsed gives a null result; otherwise only status and msg are
        // filled in.
        if(json == null)
        {
            result = null;
        }
        else
        {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            if(result.status != 0)
            {
            }
        }
        return result;
    }


    public class SetMsgPublicNumberInvokeItemResult extends
            HttpInvokeResult
    {
        public ArrayList<PublicNumEntity> arrayList= new ArrayList<>();
    }
}
