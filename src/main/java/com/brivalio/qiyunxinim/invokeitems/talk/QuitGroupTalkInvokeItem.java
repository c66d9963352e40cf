/*
 * Leaves a group chat by sending chatid and an operation type as request parameters. This class
 * defines no result parsing and no getOutput.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

public class QuitGroupTalkInvokeItem extends BaseHttpInvokeItem {
    public QuitGroupTalkInvokeItem(String chatid, int type) {
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/exitChat?" + APIConfiguration.getCustIdAndToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("chatid", chatid);//群聊标识
        // The int type is sent as its decimal text; for example, 2 becomes "2".
        params.put("optype", type + "");
        this.SetRequestParams(params);
        this.RequestHttpInvokeItem(true);
        this.SetUrl(url);
    }
}
