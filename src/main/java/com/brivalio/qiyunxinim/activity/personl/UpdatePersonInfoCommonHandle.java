package com.brivalio.qiyunxinim.activity.personl;

import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.person.UpdateInfoInvokItem;
import com.brivalio.qiyunxinim.pwd.ResetPayPwdInvokItem;

/**
 * Saves my own profile: one field at a time, and the pay password reset with a captcha.
 */
public class UpdatePersonInfoCommonHandle {

	public interface ISetPayPwdResultListener {
		void onPayPwdResult(int status, String msg);
	}

	/**
	 * field is a profile field (nickname, email, sex, area, signature, age). onSuccess gets the
	 * UpdateInfoInvokItemResult (status 0 = saved, may be null); onFailed the network reason.
	 */
	public static void udpatePersonInfo(String field, String value, final OnCommonCallBack callBack) {
		HttpRequestHandle.onBaseRequest(new UpdateInfoInvokItem(field, value), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					callBack.onSuccess(((UpdateInfoInvokItem) resultObject).getOutput());
				} else {
					callBack.onFailed(failReason);
				}
			}
		});
	}

	/**
	 * Sets a new pay password with the captcha sent to my phone; -1 when there is no usable reply.
	 */
	public static void resetPayPwd(String newPwd, String verCode, final ISetPayPwdResultListener listener) {
		HttpRequestHandle.onBaseRequest(new ResetPayPwdInvokItem(newPwd, verCode), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				ResetPayPwdInvokItem.ResetPayPwdInvokItemResult result = resultObject == null ? null
						: ((ResetPayPwdInvokItem) resultObject).getOutput();
				if (result != null) {
					listener.onPayPwdResult(result.status, result.msg);
				} else {
					listener.onPayPwdResult(-1, failReason);
				}
			}
		});
	}
}
