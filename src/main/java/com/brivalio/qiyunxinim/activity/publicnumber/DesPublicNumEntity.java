/*
 * Turns server JSON into PublicNumEntity objects. desEntities walks an array and passes each
 * element to desPublicNumEntity. That method copies the string fields and overwrites isfollow and
 * push only when their keys are present.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesPublicNumEntity {

	/**
	 * 反序列化PublicNumEntity
	 * @param jsonObject
	 * @return
	 */
	public static PublicNumEntity desPublicNumEntity(JSONObject jsonObject) {
		PublicNumEntity publicNumEntity = new PublicNumEntity();
		// optString falls back to an empty string for a missing key, so none of the string fields
		// are left null.
		publicNumEntity.publicnoid = jsonObject.optString("publicnoid");
		publicNumEntity.custid = jsonObject.optString("custid");
		// The server key nickname fills publicNumName, while the other string fields are read from
		// keys that match their own names.
		publicNumEntity.publicNumName = jsonObject.optString("nickname");
		publicNumEntity.fundesc = jsonObject.optString("fundesc");
		publicNumEntity.accmbody = jsonObject.optString("accmbody");
		// Without the key, isfollow keeps its field default of 0.
		if(jsonObject.has("isfollow")) {
			publicNumEntity.isfollow = jsonObject.optInt("isfollow");
		}
		if(jsonObject.has("msgsetting")) {
			JSONObject jsonTemp = jsonObject.optJSONObject("msgsetting");
			// push is read from the nested msgsetting object, not from the top level, and stays 0
			// when that object lacks it.
			if(jsonTemp.has("push")) {
				publicNumEntity.push = jsonTemp.optInt("push");
			}
		}
		
		return publicNumEntity;
	}
	
	/**
	 * 反序列化PublicNumEntity列表
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<PublicNumEntity> desEntities(JSONArray jsonArray) {

		ArrayList<PublicNumEntity> arrayList = new ArrayList<PublicNumEntity>();
		// A null array yields an empty list rather than null, so callers can iterate the result
		// without a null check.
		if(jsonArray != null) {
			int len = jsonArray.length();
			for(int i = 0; i < len; i++) {
				// Elements are converted one by one, so the list keeps the array's order and
				// length.
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				PublicNumEntity publicNumEntity = desPublicNumEntity(jsonObject);
				arrayList.add(publicNumEntity);
			}
		}
		
		return arrayList;
	}
	
}
