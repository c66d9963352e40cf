/*
 * Searches for people near a longitude and latitude, optionally filtered by sex, and turns the
 * reply into a list of QYXUserEntity objects. The constructor builds the URL and request
 * parameters. DeserializeResult parses the body into a status and a message, and it adds the list
 * only when status is 0.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByPeopleInvokeItem extends BaseHttpInvokeItem {

	@Override
	public GetNearByPeopleInvokeItemResult getOutput() {
		return (GetNearByPeopleInvokeItemResult) this.GetResultObject();
	}

	public GetNearByPeopleInvokeItem(String longitude, String latitude, int sex) {
		String url = APIConfiguration.getBaseUrl() + "Nearby/Nearby/search?"
				+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("longitude", longitude);
		mRequestParams.put("latitude", latitude);
		// -1 means no filter, and the sex parameter is left out of the request entirely. The
		// activity passes 0, 1 or -1.
		if (sex != -1) {
			mRequestParams.put("sex", sex + "");
		}
		this.SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetNearByPeopleInvokeItemResult output = new GetNearByPeopleInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Unparseable JSON yields a null result rather than an empty one.
		if (json == null) {
			output = null;
		} else {
			output.status = json.optInt("status");
			output.msg = json.optString("msg");
			// Users are read only when status is 0. A missing data array leaves the list empty.
			if (output.status == 0) {

				JSONArray jsonArray = json.optJSONArray("data");
				if (jsonArray != null) {
					int length = jsonArray.length();
					for (int index = 0; index < length; index++) {
						output.arrayList.add(desQYXUserEntity(jsonArray.optJSONObject(index)));
					}
				}

			}
		}
		return output;
	}

	/**
	 * Puts values into user fields named for other things: idenum holds the distance text and
	 * realname holds the signature. NearbyPeopleAdapter reads them back from those same fields.
	 */
	private QYXUserEntity desQYXUserEntity(JSONObject json) {
		QYXUserEntity qyxUserEntity = new QYXUserEntity();
		qyxUserEntity.nickname = json.optString("nickname");
		qyxUserEntity.idenum = json.optString("geodistance");
		qyxUserEntity.realname = json.optString("signature");
		qyxUserEntity.custid = json.optString("custid");
		qyxUserEntity.sex = json.optInt("sex");
		return qyxUserEntity;
	}

	public class GetNearByPeopleInvokeItemResult extends HttpInvokeResult {
		public int status;
		public String msg;
		public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
	}
}
