/*
 * Builds the request that publishes a new dynamic and parses the reply. The constructor turns the
 * attached files into a JSON array of fileid/filehash pairs and URL-encodes it and the text with
 * StringUtils.encodeParams. It then places both in the addDynamic query together with visible=2
 * and the customer id and token. DeserializeResult turns a response body into a PublishResult
 * holding status and msg, and getOutput casts the base class's stored result to that type.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.text.TextUtils;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDynamicInvokeItem extends HttpInvokeItem {
    public class PublishResult extends HttpInvokeResult {

    }

    /**
     * Returns null instead of a result when the body is not valid JSON, so callers of getOutput
     * must handle null; missing status or msg keys give 0 and an empty string.
     */
    @Override
    protected Object DeserializeResult(String responseBody) {
        PublishResult result = new PublishResult();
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
        }

        return result;
    }

    public PublishDynamicInvokeItem(String content, ArrayList<FileMessage> fileMessages) {
        String url;
        // Stays empty when no files are attached, which yields an empty files= parameter. Two
        // files give [{"fileid":..,"filehash":..},{..}] before encoding.
        String files = "";
        if (fileMessages != null) {
            try {
                if (fileMessages.size() > 0) {
                    JSONArray arr = new JSONArray();
                    for (FileMessage fileMessage : fileMessages) {

                        JSONObject picObject = new JSONObject();
                        picObject.put("fileid", fileMessage.fileid);
                        picObject.put("filehash", fileMessage.filehash);
                        arr.put(picObject);
                    }

                    if (arr != null && arr.length() > 0) {
                        files = arr.toString();
                    }
                    files = arr.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only non-empty values are encoded.
        if (!TextUtils.isEmpty(files)) {
            files = StringUtils.encodeParams(files);
        }
        if (!TextUtils.isEmpty(content)) {
            content = StringUtils.encodeParams(content);
        }
        url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/addDynamic?content=" + content
                + "&files=" + files
                + "&visible=2&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url.trim());
    }

    public PublishResult getOutput() {
        return (PublishResult) GetResultObject();
    }

}
