/*
 * Builds the collect request as a URL whose query carries the chat id, the amount per member and
 * the caller's id and token; no body parameters are set.
 */
package com.brivalio.qiyunxinim.activity.funds;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 群主向资金群的成员发起一次收款（每人 amount 元）
 */
public class FundsCollectInvokeItem extends BaseHttpInvokeItem {

	public FundsCollectInvokeItem(String chatId, String amount) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Funds/collect?chatid=" + chatId + "&amount=" + amount + "&"
				+ APIConfiguration.getCustIdAndToken());
	}
}
