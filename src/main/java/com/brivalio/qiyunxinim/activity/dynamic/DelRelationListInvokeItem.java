/*
 * Builds the request that deletes a relation list entry by reply id, adding customer id and token;
 * the id string goes into the query unencoded.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除关联列表
 */
public class DelRelationListInvokeItem extends BaseHttpInvokeItem {
    public DelRelationListInvokeItem(String reply_id) {
        String url = APIConfiguration.getBaseUrl() +
                "Dynamic/Dynamic/delRelationList?replyid=" + reply_id + "&" + APIConfiguration.getCustIdAndToken();
        RequestHttpInvokeItem(false);
        SetUrl(url);
    }
}
