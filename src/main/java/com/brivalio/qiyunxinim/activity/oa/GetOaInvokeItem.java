/*
 * Fetches the applications available to one enterprise id and parses the reply into groups of
 * applications. The constructor puts entid into the query string ahead of the customer id and
 * token. DeserializeResult reads status and msg, then walks the "data" array. For each group,
 * desAppGroupEntity reads its id and name and fills its list through desAppEntity. getOutput
 * returns the parsed result by casting the base class's stored object.
 */
package com.brivalio.qiyunxinim.activity.oa;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOaInvokeItem extends HttpInvokeItem
{
	
	public GetOaInvokeItemResult getOutput()
	{
		return (GetOaInvokeItemResult) GetResultObject();
	}
	
	public class GetOaInvokeItemResult extends HttpInvokeResult
	{
		public ArrayList<AppGroupEntity> arrayList = new ArrayList<AppGroupEntity>();
		
		public GetOaInvokeItemResult()
		{}
	}
	
	public GetOaInvokeItem(int entid)
	{
		// Example: entid 12 gives "...myApplications?entid=12&" followed by the id-and-token
		// string.
		String url = APIConfiguration.getBaseUrl() + "Oa/Application/myApplications?entid=" + entid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody)
	{
		GetOaInvokeItemResult result = new GetOaInvokeItemResult();
		try
		{
			JSONObject data = new JSONObject(responseBody);
			result.status = data.optInt("status");
			result.msg = data.optString("msg");
			final JSONArray array = data.optJSONArray("data");
			// An absent or empty "data" array yields a result with an empty group list.
			if (array != null && array.length() > 0)
			{
				final int size = array.length();
				for (int i = 0; i < size; i++)
				{
					final AppGroupEntity entity = desAppGroupEntity(array
							.optJSONObject(i)); // /格式化成实体
					result.arrayList.add(entity);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	private AppGroupEntity desAppGroupEntity(final JSONObject array)
	{
		final AppGroupEntity mAppGroupEntity = new AppGroupEntity();
		mAppGroupEntity.groupid = array.optInt("groupid");
		mAppGroupEntity.groupname = array.optString("groupname");
		// A group without an "app" key, or whose "app" is not a non-empty array, keeps an empty
		// application list.
		if (array.has("app"))
		{
			JSONArray array2 = array.optJSONArray("app");
			if (array2 != null && array2.length() > 0)
			{
				final int size = array2.length();
				for (int i = 0; i < size; i++)
				{
					final AppEntity mAppEntity = desAppEntity(array2
							.optJSONObject(i));
					mAppGroupEntity.arrayList.add(mAppEntity);
				}
			}
		}
		return mAppGroupEntity;
	}
	
	private AppEntity desAppEntity(final JSONObject array)
	{
		final AppEntity mAppEntity = new AppEntity();
		// optString defaults to an empty string and optInt to 0, so absent fields never leave
		// nulls in the entity.
		mAppEntity.logo = array.optString("logo");
		mAppEntity.url = array.optString("url");
		mAppEntity.title = array.optString("title");
		mAppEntity.type = array.optInt("type");
		return mAppEntity;
	}
	
}
