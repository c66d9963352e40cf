/*
 * Maps friend JSON from the server onto FriendEntity fields, either for one object or for an array
 * in order. The opt getters turn missing keys into "" or 0 instead of throwing.
 */
package com.brivalio.qiyunxinim.serializations;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {

	public static FriendEntity DeserializeFriend(JSONObject json) {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = json.optString("custid");
		friend.nick_name = json.optString("nickname");
		// The remark name comes from the "_nickname" key, while the plain nickname uses
		// "nickname".
		friend.remarks_name = json.optString("_nickname");
		friend.real_name = json.optString("realname");
		friend.pinyin_name = json.optString("pinyinname");
		friend.sex = json.optInt("sex");
		friend.age = json.optInt("age");
		friend.birthday = json.optString("birthday");
		friend.mobile = json.optString("mobile");
		friend.email = json.optString("email");
		friend.idenum = json.optString("idenum");
		return friend;
	}

	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json) {
		ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (int i = 0; i < json.length(); i++) {
			// optJSONObject returns null for an element that is not an object, and
			// DeserializeFriend then throws a NullPointerException.
			friends.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return friends;
	}
}
