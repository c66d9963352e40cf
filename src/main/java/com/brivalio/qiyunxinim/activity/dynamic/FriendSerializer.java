/*
 * Maps custid and nickname from JSON into FriendEntity objects, singly or for a whole array;
 * missing keys yield empty strings.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {
	/**
	 * 解析json
	 */
	public static FriendEntity DeserializeFriend(JSONObject json) {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = json.optString("custid");
		friend.nick_name = json.optString("nickname");
		return friend;
	}
	
	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json){
		ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (int i = 0; i < json.length(); i++) {
			// Every index is converted and kept in order, with no filtering.
			friends.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return friends;
	}
}
