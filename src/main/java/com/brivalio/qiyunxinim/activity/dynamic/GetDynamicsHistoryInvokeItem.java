/*
 * Requests one page of reply records related to the current user and parses each into a Reply.
 * Pages hold 12 items, and the page index is passed through unchanged. A body that is not valid
 * JSON yields null. Otherwise status and msg are copied and every data element is converted in
 * order, with no filtering by custid or dynamicid as the feed list applies.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取动态相关的回复列表
 * .getRelationList
 */

public class GetDynamicsHistoryInvokeItem extends BaseHttpInvokeItem {
    public GetDynamicsHistoryInvokeItemResult getOutPut() {
        return (GetDynamicsHistoryInvokeItemResult) GetResultObject();
    }

    public GetDynamicsHistoryInvokeItem(int page) {
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/getRelationList" + "?pageIndex="
                + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetDynamicsHistoryInvokeItemResult result = new GetDynamicsHistoryInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            result = null;
        } else {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                for (int i = 0, size = array.length(); i < size; i++) {
                    result.replys.add(deserializeReply(array.optJSONObject(i)));
                }
            }
        }
        return result;
    }


    public class GetDynamicsHistoryInvokeItemResult extends HttpInvokeResult {
        public ArrayList<Reply> replys = new ArrayList<>();
    }

    /**
     * 将json解析成回复
     */
    private Reply deserializeReply(JSONObject json) {

        Reply reply = new Reply();
        reply.replyid = json.optString("replyid");
        reply.dynamicid = json.optString("dynamicid");
        reply.custid = json.optString("custid");
        // pcustid is read as an int, so a missing value becomes 0, the value getReplyTextView
        // treats as a reply with no target.
        reply.pcustid = json.optInt("pcustid");
        reply.content = json.optString("content");
        reply.nickname = json.optString("nickname");
        reply.type = json.optInt("type");
        reply.createtime = json.optString("createtime");
        reply.d_content = json.optString("d_content");
        // Here files is a single object rather than an array; its id and hash are written into
        // reply.fileMessage only when it is present.
        JSONObject fileObject = json.optJSONObject("files");
        if(fileObject != null){
            reply.fileMessage.fileid = fileObject.optString("fileid");
            reply.fileMessage.filehash = fileObject.optString("filehash");
        }

        return reply;
    }
}
