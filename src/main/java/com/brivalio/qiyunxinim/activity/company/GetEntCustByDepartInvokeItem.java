/*
 * Requests the members of one department in an enterprise and parses the reply into EmployeeEntity
 * objects. DeserializeResult reads status and msg, then maps each element of the 'data' array
 * through desEmployeeEntity. getOutPut casts the stored result object back.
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
 * 获取部门内的用户
 * */

public class GetEntCustByDepartInvokeItem extends BaseHttpInvokeItem{

	public class GetEntCustByDepartInvokeItemResult extends HttpInvokeResult {
		/**
		 * Initialised empty, so a missing 'data' array or a parse failure yields an empty list,
		 * not null.
		 */
		public ArrayList<EmployeeEntity> arrayList=new ArrayList<EmployeeEntity>();
	}

	public GetEntCustByDepartInvokeItemResult getOutPut()
	{
		return (GetEntCustByDepartInvokeItemResult)GetResultObject();
	}
	
	public GetEntCustByDepartInvokeItem(int departid,int entid) {
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/getEntCustByDepart?departid="+departid
				+"&entid="+entid+"&"+APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetEntCustByDepartInvokeItemResult result = new GetEntCustByDepartInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			
			JSONArray jsonarr=json.optJSONArray("data");
			// Elements are added in the server's order, which is the order the adapter shows them.
			if(jsonarr!=null){
				int length=jsonarr.length();
				for(int i=0;i<length;i++){
					result.arrayList.add(desEmployeeEntity(jsonarr.optJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Only four fields are copied, and is_selected keeps its -1 default, so EmployeeAdapter hides
	 * the check icon until setSelected runs. optString gives non-null strings, which setSelected
	 * relies on when it calls equals on custid.
	 */
	private EmployeeEntity desEmployeeEntity(JSONObject json){
		EmployeeEntity mEmployeeEntity=new EmployeeEntity();
		mEmployeeEntity.custid=json.optString("custid");
		mEmployeeEntity.nickname=json.optString("nickname");
		mEmployeeEntity.position=json.optString("position");
		mEmployeeEntity.mobile=json.optString("mobile");
		
		return mEmployeeEntity;
	}
	
}
