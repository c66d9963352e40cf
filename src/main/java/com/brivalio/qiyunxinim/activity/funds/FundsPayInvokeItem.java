/*
 * Builds the pay request: chat id, user id and token go in the URL, and the payment password goes
 * in the request parameters.
 */
package com.brivalio.qiyunxinim.activity.funds;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 成员从钱包缴纳当前的群收款，要支付密码
 */
public class FundsPayInvokeItem extends BaseHttpInvokeItem {

	public FundsPayInvokeItem(String chatId, String paypassword) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Funds/pay?chatid=" + chatId
				+ "&" + APIConfiguration.getCustIdAndToken());
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("paypassword", paypassword);
		SetRequestParams(mRequestParams);
	}
}
