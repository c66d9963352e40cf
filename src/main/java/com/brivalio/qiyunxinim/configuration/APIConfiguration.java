/*
 * Builds the server URLs the app calls, each as a plain string joined from a base URL and query
 * parameters. The base URL comes from a system property with a fixed default. The token and
 * customer id are read from QYXApplication on every call, so each URL reflects whoever is logged
 * in at that moment.
 */
package com.brivalio.qiyunxinim.configuration;

import com.brivalio.qiyunxinim.QYXApplication;

import java.text.MessageFormat;

/**
 * API Configuration
 */
public class APIConfiguration {
    /**
     * 获取拼接了_token,_custid字段的接口根地址
     */
    public static String getApiRootUrl() {
        // The token and customer id are appended directly after the base URL with no separator
        // added, and the trailing & lets callers append further parameters.
        return APIConfiguration.getBaseUrl() + "_token=" + QYXApplication.getAccessToken() + "&_custid=" + QYXApplication.getCustId() + "&";
    }

    public static String getCustIdAndToken(){
       return"_token=" + QYXApplication.getAccessToken() + "&_custid=" + QYXApplication.getCustId();
    }

    /**
     * The system properties app.base.url and app.oa.base.url point the app at another server (a
     * run or a test on this machine); without them the given hosts stand.
     */
    public static String getBaseUrl() {

        return System.getProperty("app.base.url", "http://app.example/");
    }

    public static String getOaBaseUrl() {

        return System.getProperty("app.oa.base.url", "http://oa-host.example/oa/");
    }

    public static String getFileDownloadPath(String file_id, String file_hash) {
        // MessageFormat puts file_id at {0} and file_hash at {1} of the pattern from the overload
        // below, inserting the values as given.
        return MessageFormat.format(APIConfiguration.getFileDownloadPath(), file_id, file_hash);
    }

    public static String getFileDownloadPath() {
        return getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}";
    }
    public static String getFileDownloadBySize(String file_id, String file_hash,int w,int h) {
        // Width and height are joined into the pattern as decimal digits before formatting, so
        // w=128 and h=128 give the same URL as getFileSmallDownloadPath.
        return MessageFormat.format(getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=" + w + "&h=" + h, file_id, file_hash);
    }

    public static String getFileSmallDownloadPath(String file_id, String file_hash) {
        return MessageFormat.format(APIConfiguration.getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=128&h=128", file_id, file_hash);
    }

    public static String getAvatarUrlNormal(String cust_id, int type) {
        // Fixes a 128 by 128 size, whereas getAvatarUrlBig leaves out w and h.
        return APIConfiguration.getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&w=128&h=128&type=" + type;
    }

    public static String getAvatarUrlBig(String cust_id, int type) {
        return APIConfiguration.getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&type=" + type;
    }

    public static String getAvatarUrlBySize(String cust_id, int type, int width, int height) {
        return APIConfiguration.getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&w=" + width + "&h=" + height + "&type=" + type;
    }


}
