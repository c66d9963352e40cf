/*
 * Fetches the current user's custom sticker list over HTTP and parses the JSON reply into a result
 * holding status, message and a list of StickerEntity. The constructor fixes the URL,
 * DeserializeResult parses the reply text, and callers read the parsed result through getOutput.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 获取个人自定义表情
 */
public class GetStickersListInvokItem extends HttpInvokeItem {

    /**
     * DeserializeResult always builds a GetStickersListInvokItemResult, so this cast matches what
     * it returns.
     */
    public GetStickersListInvokItemResult getOutput() {

        return ((GetStickersListInvokItemResult) GetResultObject());
    }

    public GetStickersListInvokItem() {
        // Appends the customer id and token query from APIConfiguration to the list endpoint.
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/myFaceList?" + APIConfiguration.getCustIdAndToken();

        SetUrl(url);
    }

    /**
     * 结果响应
     */
    public class GetStickersListInvokItemResult {

        public int status;
        public String msg;
        public ArrayList<StickerEntity> arrayList = new ArrayList<StickerEntity>();
    }


    @Override
    protected Object DeserializeResult(String resultContent) throws Exception {

        GetStickersListInvokItemResult result = new GetStickersListInvokItemResult();
        try {
            JSONObject jsonObject = new JSONObject(resultContent);

            // optInt yields 0 when status is missing, and callers read 0 as success.
            result.status = jsonObject.optInt("status");
            result.msg = jsonObject.optString("msg");

            // Stickers sit two levels deep, under data.data, so a missing or empty array leaves
            // arrayList empty. On a JSONException the partly filled result is still returned.
            JSONObject data_jo = jsonObject.optJSONObject("data");
            if (data_jo != null && data_jo.has("data")) {
                JSONArray data_ja = data_jo.optJSONArray("data");
                if (data_ja != null && data_ja.length() > 0) {
                    int size = data_ja.length();

                    for (int i = 0; i < size; i++) {
                        result.arrayList.add(desCustomEntity(data_ja.optJSONObject(i)));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析单个自定义表情
     */
    private StickerEntity desCustomEntity(JSONObject json) {
        StickerEntity mCustomEntity = new StickerEntity();
        if (json.has("img")) {
            JSONObject jsonObject = json.optJSONObject("img");
            mCustomEntity.fileHash = jsonObject.optString("filehash");
            mCustomEntity.fileId = jsonObject.optString("fileid");
        }
        mCustomEntity.favoriteid = json.optString("favoriteid");
        // The display URL is derived from fileId and fileHash, so an element without an img key
        // passes null values here.
        mCustomEntity.customeFaceUrl = APIConfiguration.getFileDownloadPath(mCustomEntity.fileId, mCustomEntity.fileHash);
        return mCustomEntity;
    }
}
