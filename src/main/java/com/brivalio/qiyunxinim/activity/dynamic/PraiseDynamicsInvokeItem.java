/*
 * Builds the praise request URL from dynamicid and op plus the customer id and token query string,
 * and hands it to the base HTTP item.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

public class PraiseDynamicsInvokeItem extends BaseHttpInvokeItem {
	public PraiseDynamicsInvokeItem(int dynamicid, int op) {
		String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/praise?dynamicid="+dynamicid+"&op="+op+"&" + APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(url);
	}
}
