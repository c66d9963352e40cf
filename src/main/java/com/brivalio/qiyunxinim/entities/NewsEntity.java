/*
 * A serializable news item, with static helpers that copy its fields from one JSON object or from
 * each object in an array.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 消息id */
	public int newsid;
	/** 消息创建的时间 */
	public String createtime;
	/** 消息的公众号的id */
	public int publicnoid;
	/** 消息标题 */
	public String thumtitle;
	/** 消息描述 */
	public String title;
	/** 消息更新时间 */
	public String updatetime;
	/** 浏览次数 */
	public int viewcount;
	/** 缩略图 */
	public String thumimg;
	/** 消息内容，详情的页面接口 */
	public String url;
	/** 消息封面图片 */
	public String bannerimg;

	/**
	 * Keys missing from the JSON become 0 or "" through optInt and optString, not errors.
	 */
	public static NewsEntity serNewsEntity(JSONObject json) {
		NewsEntity mNewsEntity = new NewsEntity();
		mNewsEntity.newsid = json.optInt("newsid");
		mNewsEntity.createtime = json.optString("createtime");
		mNewsEntity.publicnoid = json.optInt("publicnoid");
		mNewsEntity.thumtitle = json.optString("thumtitle");
		mNewsEntity.title = json.optString("title");
		mNewsEntity.updatetime = json.optString("updatetime");
		mNewsEntity.viewcount = json.optInt("viewcount");
		mNewsEntity.thumimg = json.optString("thumimg");
		mNewsEntity.url = json.optString("url");
		mNewsEntity.bannerimg = json.optString("bannerimg");
		return mNewsEntity;

	}

	public static ArrayList<NewsEntity> serNewsEntitys(JSONArray jsonArray) {
		ArrayList<NewsEntity> mArrayList = null;
		// A null or empty array returns null rather than an empty list, so callers must check for
		// null.
		if (jsonArray == null || jsonArray.length() < 1) {
			return mArrayList;
		}
		mArrayList = new ArrayList<NewsEntity>();
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			mArrayList.add(serNewsEntity(jsonArray.optJSONObject(i)));
		}
		return mArrayList;
	}
}
