/*
 * Requests a list of rotating images from the Cust/Init/adv endpoint and turns the JSON reply into
 * a typed result. The constructor builds the URL with the customer id and token appended, and the
 * base class's request machinery later passes the response body to DeserializeResult. The parsed
 * object is read back through getOutput, which casts whatever GetResultObject holds. Each array
 * element becomes one RotateImageViewEntity with an image address and a web address.
 */
package com.brivalio.qiyunxinim.activity.oa;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.entities.RotateImageViewEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBlanInvokeItem extends HttpInvokeItem
{
	
	public GetBlanInvokeItemResult getOutput()
	{
		return (GetBlanInvokeItemResult) GetResultObject();
	}
	
	public class GetBlanInvokeItemResult extends HttpInvokeResult
	{
		public ArrayList<RotateImageViewEntity> arrayList = new ArrayList<RotateImageViewEntity>();
		
		public GetBlanInvokeItemResult()
		{}
	}
	
	public GetBlanInvokeItem()
	{
		// The id-and-token string follows the "?" directly, so it forms the whole query string.
		String url = APIConfiguration.getBaseUrl() + "Cust/Init/adv?"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody)
	{
		GetBlanInvokeItemResult result = new GetBlanInvokeItemResult();
		// Only a malformed body makes the JSONObject constructor throw; the result is then
		// returned with whatever fields were set before the failure.
		try
		{
			JSONObject data = new JSONObject(responseBody);
			result.status = data.optInt("status");
			result.msg = data.optString("msg");
			final JSONArray array = data.optJSONArray("data");
			// A missing or empty "data" array leaves the list empty rather than null.
			if (array != null && array.length() > 0)
			{
				final int size = array.length();
				for (int i = 0; i < size; i++)
				{
					final RotateImageViewEntity entity = desRotateImageViewEntity(array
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
	
	private RotateImageViewEntity desRotateImageViewEntity(
			final JSONObject array)
	{
		final RotateImageViewEntity mRotateImageViewEntity = new RotateImageViewEntity();
		// Missing keys become empty strings through optString, so both fields are never null.
		mRotateImageViewEntity.pic_url = array.optString("img");
		mRotateImageViewEntity.web_url = array.optString("url");
		return mRotateImageViewEntity;
	}
	
}
