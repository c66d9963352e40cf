/*
 * Builds the request that creates or renames an enterprise and reads the server's JSON reply into
 * a status and message. The constructor chooses the endpoint from the id and stores the full URL
 * through SetUrl. getOutPut casts the base class's result object back to the nested result type.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCompanyInvokeItem extends BaseHttpInvokeItem {
    public AddCompanyInvokeItemResult getOutPut() {
        return (AddCompanyInvokeItemResult) super.GetResultObject();
    }

    // 新增传递参数
    public AddCompanyInvokeItem(int entid, String companyName) {
        String url = "";
        // An entid of 0 calls createEnt with only the name. Any other value, for example 12, calls
        // updateEnt with entid=12 and the new name. The name is URL-encoded and the id is appended
        // as plain digits.
        if (entid==0) {
            // 新增
            url = APIConfiguration.getBaseUrl()
                    + "Organization/Organization/createEnt?entname=" + StringUtils.encodeParams(companyName) + "&"
                    + APIConfiguration.getCustIdAndToken();
        }else{
            // 修改
            url = APIConfiguration.getBaseUrl()
                    + "Organization/Organization/updateEnt?entid=" + entid + "&entname=" + StringUtils.encodeParams(companyName) + "&"
                    + APIConfiguration.getCustIdAndToken();
        }
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String resultString) {
        AddCompanyInvokeItemResult result = new AddCompanyInvokeItemResult();
        try {
            JSONObject responseJsonObject = new JSONObject(resultString);
            // optInt and optString give 0 and an empty string for missing keys. If the reply is
            // not valid JSON, the exception is only printed and the result is still returned with
            // its fields left unset.
            result.status = responseJsonObject.optInt("status");
            result.msg = responseJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AddCompanyInvokeItemResult extends HttpInvokeResult {

    }
}
