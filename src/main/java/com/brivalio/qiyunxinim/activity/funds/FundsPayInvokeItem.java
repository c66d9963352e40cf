package com.brivalio.qiyunxinim.activity.funds;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 成员从钱包缴纳当前的群收款，要支付密码
 */
public class FundsPayInvokeItem extends BaseHttpInvokeItem {

	public FundsPayInvokeItem(String chatId, String paypassword) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Funds/pay?chatid=" + chatId + "&paypassword=" + StringUtils.encodeParams(paypassword)
				+ "&" + APIConfiguration.getCustIdAndToken());
	}
}
