/*
 * Turns reply JSON into Reply objects. deserializeUser copies six fields from one object, and
 * deserializeUsers walks an array, keeps only object entries and drops any reply whose custid or
 * replyid comes out empty.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplySerializer {
    /**
     * 反序列化一个回复实体对象。
     * 
     * @param json
     *            回复的JSON对象。
     * @return Reply.
     */
    public static Reply deserializeUser(JSONObject json) {
	// optString yields an empty string and optInt yields 0 for missing keys, so the result never
	// holds null for these fields.
	Reply reply = new Reply();
	reply.custid = json.optString("custid");
	reply.nickname = json.optString("nickname");
	reply.content = json.optString("content");
	reply.replyid = json.optString("replyid");
	reply.pcustid = json.optInt("pcustid");
	reply.pnickname = json.optString("pnickname");
	return reply;
    }

    /**
     * 反序列化对象为回复实体列表，跳过缺少custid或replyid的项。
     * 
     * @param json
     *            回复的JSON数组。
     * @return ArrayList<Reply>
     */
    public static ArrayList<Reply> deserializeUsers(JSONArray json) {
	ArrayList<Reply> replies = new ArrayList<Reply>();
	for (int i = 0; i < json.length(); i++) {
	    // optJSONObject gives null for entries that are not objects, and those entries are
	    // skipped.
	    JSONObject jsonObject = json.optJSONObject(i);
	    // Because optString turns a missing key into "", TextUtils.isEmpty catches both absent and
	    // blank ids.
	    if (jsonObject != null && !TextUtils.isEmpty(deserializeUser(jsonObject).custid) && !TextUtils.isEmpty(deserializeUser(jsonObject).replyid)) {
		replies.add(deserializeUser(jsonObject));
	    }
	}
	return replies;
    }
}
