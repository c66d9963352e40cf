/*
 * Builds the paged public-account search request and turns its JSON reply into a list of
 * PublicNumEntity. The constructor fixes the URL, and DeserializeResult later parses the response
 * body; getOutput returns what GetResultObject holds, cast to this item's result type.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPublicNumberListInvokeItem extends
        BaseHttpInvokeItem
{
    @Override
    public SearchPublicNumberListInvokeItemResult getOutput()
    {
        return (SearchPublicNumberListInvokeItemResult) GetResultObject();
    }


    /**
     * 搜索公众号列表
     * */
    public SearchPublicNumberListInvokeItem(int page, String searchKey)
    {
        // The page size is fixed at 12 and only the search key is URL-encoded. For example, page 2
        // yields pageIndex=2&pageSize=12 followed by the encoded key and the customer id and
        // token.
        String url = APIConfiguration.getBaseUrl() + "PublicNo/PublicNo/search?pageIndex=" +
                page + "&pageSize=12&searchKey=" + StringUtils.encodeParams(searchKey) + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }



    @Override
    protected Object DeserializeResult(String responseBody)
    {
        SearchPublicNumberListInvokeItemResult result = new SearchPublicNumberListInvokeItemResult();
        JSONObject json = null;
        try
        {
            json = new JSONObject(responseBody);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A body that cannot be parsed gives a null result. Otherwise the list is replaced only
        // when status is 0, and for any other status it stays the empty list created with the
        // result.
        if(json == null)
        {
            result = null;
        }
        else
        {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            if(result.status == 0)
            {
                result.arrayList = DesPublicNumEntity.desEntities(json.optJSONArray("data"));
            }
        }
        return result;
    }


    public class SearchPublicNumberListInvokeItemResult extends
            HttpInvokeResult
    {
        public ArrayList<PublicNumEntity> arrayList= new ArrayList<>();
    }
}
