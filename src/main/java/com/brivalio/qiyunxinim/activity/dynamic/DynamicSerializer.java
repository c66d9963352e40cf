/*
 * Turns feed JSON into DynamicEntity objects. Praise and reply arrays go to PraiseSerializer and
 * ReplySerializer, and attached files are read here. Through the opt getters, missing string keys
 * become empty strings and missing ints become 0.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSerializer {
	/**
	 * 解析单条动态
	 * @return DynamicEntity
	 */
	public static DynamicEntity deserializeDynamicEntity(JSONObject json) {
		DynamicEntity dynamic = new DynamicEntity();
		
		dynamic.custid = json.optString("custid");
		dynamic.nickname = json.optString("nickname");
		dynamic.dynamicid = json.optString("dynamicid");
		dynamic.content = json.optString("content");
		dynamic._praise = json.optInt("_praise");
		dynamic.createtime = json.optString("createtime");
		// praiselist and replylist are assigned only when present, so absent arrays leave whatever
		// DynamicEntity starts with.
		JSONArray likeArray = json.optJSONArray("praiselist");
		if(likeArray != null)
			dynamic.like_list = PraiseSerializer.deserializeUsers(likeArray);
		
		JSONArray replyArray = json.optJSONArray("replylist");
		if(replyArray != null)
			dynamic.reply_list = ReplySerializer.deserializeUsers(replyArray);
		JSONArray fileArray = json.optJSONArray("files");
		if(fileArray != null){
			// Each files element becomes a FileMessage holding only fileid and filehash, appended
			// in array order.
			for(int i = 0,size = fileArray.length();i < size;i++){
				dynamic.files.add(desFileMessage(fileArray.optJSONObject(i)));
			}
		}
		
		return dynamic;
	}
	/**
	 * 获取总动态
	 */
	public static ArrayList<DynamicEntity> deserializeDynamicEntitys(
			JSONArray json) {
		ArrayList<DynamicEntity> Dynamics = new ArrayList<DynamicEntity>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			// Entries that are not objects or lack a custid or dynamicid are dropped; the rest are
			// parsed and added in input order.
			if (jsonObject != null && !TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).custid) 
					&& !TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).dynamicid)) {// 排除缺少用户id或动态id的数据
				Dynamics.add(deserializeDynamicEntity(jsonObject));
			}
		}
		return Dynamics;
	}

	private static FileMessage desFileMessage(JSONObject json){
		FileMessage fileMessage = new FileMessage();
		fileMessage.fileid = json.optString("fileid");
		fileMessage.filehash = json.optString("filehash");
		return fileMessage;
	}
}
