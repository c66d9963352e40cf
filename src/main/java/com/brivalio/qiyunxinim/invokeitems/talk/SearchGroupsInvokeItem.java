/*
 * Searches groups by keyword, one page at a time. The constructor encodes the key into the query
 * with a fixed page size, and DeserializeResult turns the "data" array into GroupTalkEntity
 * objects via GroupListSerializer.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.serializations.GroupListSerializer;
import com.qiyunxin.android.http.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群
 */
public class SearchGroupsInvokeItem extends BaseHttpInvokeItem {
    public SearchGroupsInvokeItemResult getOutput() {
        return (SearchGroupsInvokeItemResult) this.GetResultObject();
    }

    public SearchGroupsInvokeItem(String key, int page) {
        // pageSize is fixed at 12, and page goes straight into pageIndex; for example, page 3
        // requests pageIndex=3&pageSize=12. Only key is URL-encoded.
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/searchChat?" + "searchKey=" + StringUtils.encodeParams(key) + "&pageIndex=" + page + "&pageSize=" + 12 + "&" + APIConfiguration.getCustIdAndToken();
        this.SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String output) {
        SearchGroupsInvokeItemResult result = new SearchGroupsInvokeItemResult();
        JSONObject jo;
        try {
            jo = new JSONObject(output);
            result.status = jo.optInt("status");
            result.msg = jo.optString("msg");
            // A missing or non-array "data" leaves groups as the empty list it was created with.
            JSONArray data = jo.optJSONArray("data");
            if (data != null) {
                result.groups = GroupListSerializer.deserializeGroups(data);
            }
        } catch (JSONException e) {
            // Malformed output is printed and swallowed, giving status 0, msg null and no groups.
            e.printStackTrace();
        }
        return result;
    }

    public class SearchGroupsInvokeItemResult extends HttpInvokeResult {
        public int status;
        public String msg;
        /**
         * Never null, so a page with no matches and a failed parse both appear as an empty list.
         */
        public ArrayList<GroupTalkEntity> groups = new ArrayList<>();

    }
}
