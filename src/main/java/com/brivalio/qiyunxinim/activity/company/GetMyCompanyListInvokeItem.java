/*
 * Fetches the enterprise list and turns each entry of the reply's data array into a CompanyEntity.
 * type and myexist go straight into the query string along with the cust id and token.
 * DeserializeResult builds the list, and getOutPut returns it by cast.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取企业列表：type 1 我所在的企业，2 全部；myexist=1 只要我所在的
 * */
public class GetMyCompanyListInvokeItem extends BaseHttpInvokeItem {

	public class GetMyCompanyListInvokeItemResult extends HttpInvokeResult {
		public ArrayList<CompanyEntity> arrayList = new ArrayList<CompanyEntity>();
	}

	public GetMyCompanyListInvokeItemResult getOutPut() {
		return (GetMyCompanyListInvokeItemResult) GetResultObject();
	}

	public GetMyCompanyListInvokeItem(int type, int myexist) {
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/getEntList?type=" + type + "&myexist=" + myexist
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetMyCompanyListInvokeItemResult result = new GetMyCompanyListInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// If there is no data array, arrayList stays empty rather than null, and
			// CompanyAdapter shows it as an empty list.
			JSONArray jsonarr = json.optJSONArray("data");
			if (jsonarr != null) {
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject item = jsonarr.optJSONObject(i);
					CompanyEntity mCompanyEntity = new CompanyEntity();
					mCompanyEntity.entid = item.optInt("entid");
					mCompanyEntity.entname = item.optString("entname");
					// The admin flag is read from the key "_isadmin". A missing key gives 0, so
					// that row shows no manage button.
					mCompanyEntity.isadmin = item.optInt("_isadmin");
					result.arrayList.add(mCompanyEntity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
