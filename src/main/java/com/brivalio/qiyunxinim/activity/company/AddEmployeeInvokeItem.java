/*
 * Builds the request that adds an employee to an enterprise department or updates one, then reads
 * the JSON reply into a status and message. The add constructor sends the mobile number. The
 * update constructor names the person by custid and sends no mobile. Both store the URL through
 * SetUrl, and getOutPut casts the base class's result object back to the nested type.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEmployeeInvokeItem extends BaseHttpInvokeItem {
    public AddEmployeeInvokeItemResult getOutPut() {
        return (AddEmployeeInvokeItemResult) super.GetResultObject();
    }

    // 新增传递参数
    public AddEmployeeInvokeItem(int departid, int entid,String mobile, String nickname, String position) {
        // Mobile, nickname and position are URL-encoded, while the ids go in as plain digits. The
        // id-and-token query string comes last, after a trailing &.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/addEntCust?departid=" + departid + "&entid=" + entid+ "&mobile=" + StringUtils.encodeParams(mobile)
                + "&nickname=" + StringUtils.encodeParams(nickname) + "&position=" + StringUtils.encodeParams(position) + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
    // 修改传递参数
    public AddEmployeeInvokeItem(String custid, int departid, int entid,String position, String nickname) {
        // Parameter order differs from the add constructor: position comes before nickname. custid
        // is appended as given, without the encoding applied to the text fields.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/updateEntCust?custid=" + custid + "&departid=" + departid + "&entid=" + entid+ "&position=" + StringUtils.encodeParams(position)
                + "&nickname=" + StringUtils.encodeParams(nickname) + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String resultString) {
        AddEmployeeInvokeItemResult result = new AddEmployeeInvokeItemResult();
        try {
            JSONObject responseJsonObject = new JSONObject(resultString);
            // Missing keys read as 0 and an empty string. Malformed JSON is only printed, and the
            // result is returned anyway.
            result.status = responseJsonObject.optInt("status");
            result.msg = responseJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AddEmployeeInvokeItemResult extends HttpInvokeResult {

    }
}
