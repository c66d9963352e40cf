/*
 * Requests the child departments of a parent id within an enterprise and parses the reply into
 * DepartmentEntity objects. DeserializeResult reads status and msg, then maps each element of the
 * 'data' array through desDepartmentEntity. getOutPut casts the stored result object back to this
 * result type.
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
 * 获取部门列表
 * */

public class GetDepartByPidListInvokeItem extends BaseHttpInvokeItem{

	public class GetDepartByPidListInvokeItemResult extends HttpInvokeResult {
		/**
		 * Starts empty, so callers get an empty list rather than null when 'data' is absent or the
		 * body fails to parse.
		 */
		public ArrayList<DepartmentEntity> arrayList=new ArrayList<DepartmentEntity>();
	}

	public GetDepartByPidListInvokeItemResult getOutPut()
	{
		return (GetDepartByPidListInvokeItemResult)GetResultObject();
	}
	
	public GetDepartByPidListInvokeItem(int pid,int entid) {
		String url = APIConfiguration.getBaseUrl() + "Organization/Organization/getDepartByPid?pid="+pid+"&entid="+entid+"&"+APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetDepartByPidListInvokeItemResult result = new GetDepartByPidListInvokeItemResult();
		try {
			// Only this constructor can throw here; a failure leaves status, msg and the list
			// untouched.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			
			JSONArray jsonarr=json.optJSONArray("data");
			// A missing or non-array 'data' value leaves the list empty.
			if(jsonarr!=null){
				int length=jsonarr.length();
				for(int i=0;i<length;i++){
					result.arrayList.add(desDepartmentEntity(jsonarr.optJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	private DepartmentEntity desDepartmentEntity(JSONObject json){
		// Missing keys read as 0 or an empty string, so an absent isleaf counts as 0 and the
		// adapter treats the department as having sub-levels.
		DepartmentEntity mDepartmentEntity=new DepartmentEntity();
		mDepartmentEntity.pid=json.optInt("pid");
		mDepartmentEntity.isleaf=json.optInt("isleaf");
		mDepartmentEntity.custnum=json.optInt("custnum");
		mDepartmentEntity.departid=json.optInt("departid");
		mDepartmentEntity.entid=json.optInt("entid");
		
		mDepartmentEntity.departname=json.optString("departname");
		mDepartmentEntity.pdepartname=json.optString("pdepartname");
		
		return mDepartmentEntity;
	}
	
}
