/*
 * Builds the request URL for one crowdfund's details and parses the JSON reply into a result
 * holding the fund fields and its list of contribution records. The constructor URL-encodes fundid
 * and appends the customer id and token. DeserializeResult reads status and msg from the top level
 * and the remaining fields from the nested "data" object. getOutput casts the base item's result
 * object back to this result type.
 */
package com.brivalio.qiyunxinim.crowdfund;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取众筹详细信息
 * 
 */
public class GetCrowdfundInfoInvokItem extends HttpInvokeItem {

	public GetCrowdfundInfoInvokItem(String fundid) {
		String baseUrl = APIConfiguration.getBaseUrl();
		// For example, a fundid of "a b" is sent as "a+b", and a null fundid becomes the text
		// "null" through String.valueOf before encoding.
		String url = baseUrl + "Purse/Crowdfund/crowdfundInfo?fundid=" + encode(fundid) + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	private static String encode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so in practice this fallback to the raw text
			// is not reached.
			return text;
		}
	}

	public GetCrowdfundInfoInvokItemResult getOutput() {
		return (GetCrowdfundInfoInvokItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		GetCrowdfundInfoInvokItemResult mItemResult = new GetCrowdfundInfoInvokItemResult();
		try {
			JSONObject json = new JSONObject(result);
			mItemResult.status = json.optInt("status");
			mItemResult.msg = json.optString("msg");
			// From here on json points at the nested "data" object; if it is absent, only status
			// and msg are filled in.
			json = json.optJSONObject("data");
			if (json != null) {
				mItemResult.custid = json.optString("custid");
				mItemResult.nickname = json.optString("nickname");
				mItemResult.memo = json.optString("memo");
				mItemResult.fundamount = json.optString("fundamount");
				mItemResult.amount = json.optString("amount");
				mItemResult.chatid = json.optString("chatid");
				mItemResult.amount = json.optString("amount");
				mItemResult.createtime = json.optString("createtime");
				mItemResult.fundid = json.optInt("fundid");
				mItemResult.sosstatus = json.optInt("sosstatus");
				// With no "list" key the result returns early, and arrayList is empty rather than
				// null.
				if (!json.has("list")) {
					return mItemResult;
				}
				JSONArray jsonArray = json.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						mItemResult.arrayList.add(desCFRecordEntity(jsonArray.optJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			// On malformed JSON the partly filled result is still returned; fields not yet set
			// keep their defaults, such as status 0.
			e.printStackTrace();
		}
		return mItemResult;
	}

	private CFRecordEntity desCFRecordEntity(JSONObject json) {
		CFRecordEntity mCFRecordEntity = new CFRecordEntity();
		mCFRecordEntity.id = json.optInt("id");
		mCFRecordEntity.fundid = json.optInt("fundid");
		mCFRecordEntity.custid = json.optString("custid");
		mCFRecordEntity.amount = json.optString("amount");
		mCFRecordEntity.createtime = json.optString("createtime");
		mCFRecordEntity.nickname = json.optString("nickname");
		mCFRecordEntity.ismax = json.optInt("ismax");
		return mCFRecordEntity;
	}

	/**
	 * 返回实体
	 * 
	 * 
	 */
	public class GetCrowdfundInfoInvokItemResult {
		public int status;
		public String msg;
		public String custid;
		public String nickname;
		public String memo;
		public String fundamount;
		public String amount;
		public String chatid;
		public String createtime;
		public int fundid;
		public int sosstatus;
		/**
		 * Initialised here, so callers can iterate it without a null check.
		 */
		public ArrayList<CFRecordEntity> arrayList = new ArrayList<CFRecordEntity>();
	}
}
