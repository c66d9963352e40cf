/*
 * Builds the request that deletes one dynamic by its numeric id, adding the customer id and token;
 * RequestHttpInvokeItem(false) is called before the URL is set.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除动态
 */
public class DelDynamicsInvokeItem extends BaseHttpInvokeItem {
    public DelDynamicsInvokeItem(int dynamicid) {

        String url = APIConfiguration.getBaseUrl() +
                "Dynamic/Dynamic/deleteDynamic?dynamicid=" + dynamicid + "&" + APIConfiguration.getCustIdAndToken();
        RequestHttpInvokeItem(false);
        SetUrl(url);
    }
}
