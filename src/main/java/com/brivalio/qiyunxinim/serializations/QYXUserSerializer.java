/*
 * Maps user JSON onto QYXUserEntity. Underscore-prefixed keys are copied only when present, so
 * otherwise the entity keeps its defaults. When the user is the logged-in one, it also stores
 * their signature in the app config. It also saves the dynamic background download path there,
 * after clearing the cached bitmap for that path.
 */
package com.brivalio.qiyunxinim.serializations;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QYXUserSerializer {

	public static QYXUserEntity deserializeUser(JSONObject json) {
		QYXUserEntity user = new QYXUserEntity();
		user.custid = json.optString("custid");
		user.nickname = json.optString("nickname");
		// The has() check leaves remarkname at its default instead of setting it to "" when the
		// key is absent.
		if (json.has("_nickname")) {
			user.remarkname = json.optString("_nickname");
		}
		user.email = json.optString("email");
		user.realname = json.optString("realname");
		user.pinyinname = json.optString("pinyinname");
		user.birthday = json.optString("birthday");
		user.sex = json.optInt("sex");
		user.mobile = json.optString("mobile");
		user.area = json.optString("area");
		user.idenum = json.optString("idenum");
		user.signature = json.optString("signature");
		user.status = json.optInt("status");
		user.sex = json.optInt("sex");
		user.age = json.optInt("age");
		if (json.has("_isfriend")) {
			user.is_friend = json.optInt("_isfriend");
		}
		if (json.has("_memo")) {
			user.remarkMemo =json.optString("_memo");
		}
		if (json.has("_phonenumber")) {
			user.remarkPhonenumber =json.optString("_phonenumber");
		}
		// optString never returns null, so this comparison cannot throw. A missing custid gives ""
		// and does not match.
		if (user.custid.equals(QYXApplication.getCustId())) {
			QYXApplication.config.setUserSignature(user.signature);
			if (json.has("dynamicsetting")){
				JSONObject dynamicBgJsonObject = json.optJSONObject("dynamicsetting");
				// optJSONObject gives null when the value is not an object. Both file keys must be
				// present before any cache or config change happens.
				if (dynamicBgJsonObject!= null && dynamicBgJsonObject.has("bgfilehash") && dynamicBgJsonObject.has("bgfileid")) {
					String fileid = dynamicBgJsonObject.optString("bgfileid");
					String filehash = dynamicBgJsonObject.optString("bgfilehash");
					// The same path from getFileDownloadPath is cleared from the bitmap cache and
					// then saved as the background.
					HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getFileDownloadPath(fileid, filehash));
					QYXApplication.config.setDynamicBg(APIConfiguration.getFileDownloadPath(fileid, filehash));
				}
			}
		}
		return user;
	}

	public static ArrayList<QYXUserEntity> deserializeUsers(JSONArray json) {
		ArrayList<QYXUserEntity> users = new ArrayList<QYXUserEntity>();
		for (int i = 0; i < json.length(); i++) {
			// An element that is not an object gives null, and deserializeUser throws on
			// json.optString.
			users.add(deserializeUser(json.optJSONObject(i)));
		}
		return users;
	}

}
