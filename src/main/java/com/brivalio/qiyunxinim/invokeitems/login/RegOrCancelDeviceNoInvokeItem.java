/*
 * Builds an authenticated POST that registers this device's Android ID with the server or removes
 * it. The cust id and token go in the URL query, and deviceno and optype go in the request
 * parameters.
 */
package com.brivalio.qiyunxinim.invokeitems.login;

import android.provider.Settings;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 登记（cancel 为 false）或注销本机设备号
 */
public class RegOrCancelDeviceNoInvokeItem extends BaseHttpInvokeItem {

	public RegOrCancelDeviceNoInvokeItem(boolean cancel) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("deviceno", Settings.Secure.getString(QYXApplication.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID));
		mRequestParams.put("optype", cancel ? "0" : "1");
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		// The query is built at construction, so it holds whatever login info is set at that
		// moment.
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/setDeviceNo?" + APIConfiguration.getCustIdAndToken());
	}
}
