/*
 * Builds the request that creates a department or updates an existing one, then reads the JSON
 * reply into a status and message. The constructors differ only by a leading departid argument:
 * the four-argument one targets updateDepart and the three-argument one targets createDepart. Both
 * store the URL through SetUrl, and getOutPut casts the base class's result object to the nested
 * result type.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentsInvokeItem extends BaseHttpInvokeItem {
    public AddDepartmentsInvokeItemResult getOutPut() {
        return (AddDepartmentsInvokeItemResult) super.GetResultObject();
    }
    // 新增传递参数
    public AddDepartmentsInvokeItem( int entid, int pid, String departname) {
        // Only the department name is URL-encoded, and the numeric ids go in as digits. The
        // caller's id-and-token query string is appended last, after a trailing &.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/createDepart?departname=" + StringUtils.encodeParams(departname) + "&entid=" + entid + "&pid=" + pid + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
    // 修改传递参数
    public AddDepartmentsInvokeItem( int departid,int entid, int pid, String departname) {
        // Since both constructors start with ints, new AddDepartmentsInvokeItem(5, 3, 0, name)
        // updates department 5 of enterprise 3. Dropping the first number creates a department
        // instead.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/updateDepart?departid=" + departid + "&departname=" + StringUtils.encodeParams(departname) + "&entid=" + entid + "&pid=" + pid + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String resultString) {
        AddDepartmentsInvokeItemResult result = new AddDepartmentsInvokeItemResult();
        try {
            JSONObject responseJsonObject = new JSONObject(resultString);
            // Missing keys read as 0 and an empty string. Malformed JSON is only printed, and the
            // result object is returned anyway.
            result.status = responseJsonObject.optInt("status");
            result.msg = responseJsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AddDepartmentsInvokeItemResult extends HttpInvokeResult {

    }
}
