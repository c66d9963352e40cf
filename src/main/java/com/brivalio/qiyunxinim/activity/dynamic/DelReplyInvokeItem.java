/*
 * Builds the request that deletes one reply by its long id, adding customer id and token, calling
 * RequestHttpInvokeItem(false) before setting the URL.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除回复
 */
public class DelReplyInvokeItem extends BaseHttpInvokeItem {
    public DelReplyInvokeItem(long reply_id) {
        String url = APIConfiguration.getBaseUrl() +
                "Dynamic/Dynamic/deleteReply?replyid=" + reply_id + "&" + APIConfiguration.getCustIdAndToken();
        RequestHttpInvokeItem(false);
        SetUrl(url);
    }
}
