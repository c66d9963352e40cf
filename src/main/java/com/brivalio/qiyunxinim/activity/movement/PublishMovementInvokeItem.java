/*
 * Builds the HTTP request that creates an activity, or updates one when movementid is non-zero,
 * and turns the server's JSON reply into a status and message result.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMovementInvokeItem extends BaseHttpInvokeItem
{
	@SuppressWarnings("hiding")
	public class PublishMovementInvokeItemResult extends HttpInvokeResult
	{
	}
	
	@SuppressWarnings("hiding")
	@Override
	public PublishMovementInvokeItemResult getOutput()
	{
		return (PublishMovementInvokeItemResult)GetResultObject();
	}
	
	/**
	 * Both branches send the same query parameters, and the update branch adds activityid. Text
	 * fields go through StringUtils.encodeParams, fileid and filehash are appended unencoded, and
	 * APIConfiguration's customer id and token string ends the query.
	 */
	public PublishMovementInvokeItem(int movementid,String title,String starttime,String endtime,String personnum,String address,String fee,String description,String fileid,String filehash)
	{
		String url;
		if(movementid==0)
		{
			url = APIConfiguration.getBaseUrl() + "Activity/Activity/addActivity" + "?title="+StringUtils.encodeParams(title)+"&starttime="+StringUtils.encodeParams(starttime)+"&endtime="+StringUtils.encodeParams(endtime)+"&personnum="+StringUtils.encodeParams(personnum)
	                   +"&address="+StringUtils.encodeParams(address)+"&fee="+StringUtils.encodeParams(fee)+"&description="+StringUtils.encodeParams(description)+"&fileid="+fileid+"&filehash="+filehash+"&" + APIConfiguration.getCustIdAndToken();
		}
		else
		{
			url = APIConfiguration.getBaseUrl() + "Activity/Activity/updateActivity" + "?activityid="+movementid+"&title="+StringUtils.encodeParams(title)+"&starttime="+StringUtils.encodeParams(starttime)+"&endtime="+StringUtils.encodeParams(endtime)+"&personnum="+StringUtils.encodeParams(personnum)
	                   +"&address="+StringUtils.encodeParams(address)+"&fee="+StringUtils.encodeParams(fee)+"&description="+StringUtils.encodeParams(description)+"&fileid="+fileid+"&filehash="+filehash+"&" + APIConfiguration.getCustIdAndToken();
		}			
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result)
	{
		PublishMovementInvokeItemResult ret = new PublishMovementInvokeItemResult();
		JSONObject obj = null;
		try {
			// A reply that is not valid JSON leaves obj null, so the method returns null instead
			// of a result object.
			obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(obj==null)
		{
			ret = null;
		}
		else 
		{
			// Missing keys give status 0 and an empty msg, through optInt and optString.
			ret.status=obj.optInt("status");
			ret.msg=obj.optString("msg");
			if(ret.status!=0)
			{			
				
			}
		}
		return ret;
	}
	
}
