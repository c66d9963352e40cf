/*
 * Builds the HTTP request that resets the payment password and turns its JSON reply into a status
 * and message result. The constructor sets the signed URL and the body parameters. The base class
 * later calls DeserializeResult, and getOutput casts the stored result object.
 */
package com.brivalio.qiyunxinim.pwd;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

public class ResetPayPwdInvokItem extends HttpInvokeItem {

	public ResetPayPwdInvokItemResult getOutput() {
		return (ResetPayPwdInvokItemResult) GetResultObject();
	}

	public ResetPayPwdInvokItem(String paypassword, String verCode) {
		// The time is in seconds. The sign is MD5 applied twice to "<mobile>_<time>", so both must
		// be built from this same time value, which is also sent as the time parameter.
		String time = "" + DateUtils.getCurrentSeconds();
		String sign = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone()+"_"+time));
		String url = APIConfiguration.getBaseUrl() + "Purse/Purse/resetPayPwd?" + "vercode=" + verCode + "&time=" + time + "&sign=" + sign + "&oldpwd="
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The new password goes in the request parameters, not in the query string with the other
		// fields.
		mRequestParams.put("newpwd", paypassword);
		SetRequestParams(mRequestParams);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		ResetPayPwdInvokItemResult result = new ResetPayPwdInvokItemResult();
		JSONObject json = new JSONObject(responseBody);
		// optInt gives 0 when "status" is missing. timeStamp is never set here, so it keeps its
		// default of 0.
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}

	public class ResetPayPwdInvokItemResult {
		public int status;
		public long timeStamp;
		public String msg;
	}

}
