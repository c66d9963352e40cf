/*
 * Fetches one group chat's details by id and maps the reply's data object onto a GroupTalkEntity
 * plus a member list. The constructor puts the chat id and the credentials from APIConfiguration
 * in the URL query. DeserializeResult fills the result field by field. A JSONException stops
 * filling at the failing step, but the partly filled result is still returned.
 */
package com.brivalio.qiyunxinim.invokeitems;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMessageDetail  extends HttpInvokeItem {
	public GetGroupMessageDetailResult getOutput() {
		return (GetGroupMessageDetailResult) GetResultObject();
	}
	
	public GetGroupMessageDetail(String group_id)
	{
		String url=APIConfiguration.getBaseUrl();
		url+="Chat/Chat/getChatDetail?chatid="+group_id+"&"+APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMessageDetailResult result=new GetGroupMessageDetailResult();
		
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status=json.optInt("status");
			result.msg=json.optString("msg");
			JSONObject dataJson=json.optJSONObject("data");
			if (dataJson!=null)
			{
				// The raw data text is copied before custList is removed, so group_info_json still
				// includes the member list.
				result.groupTalk.group_info_json=dataJson.toString();
				result.groupTalk.introduce=dataJson.optString("introduce");
				result.groupTalk.creator_cust_name=dataJson.optString("nickname");
				// my_name_in_group is set only when the key exists, so an absent key leaves the
				// entity's own value rather than optString's empty string.
				if(dataJson.has("_nickname")){
					result.groupTalk.my_name_in_group=dataJson.optString("_nickname");
				}
				result.groupTalk.group_name=dataJson.optString("chatname");
				// Long.valueOf needs chatid to be a decimal string; for example "1024" gives
				// 1024L.
				result.groupTalk.group_id=Long.valueOf(dataJson.optString("chatid"));
				result.groupTalk.max_count=dataJson.optInt("maxcustnum");
				result.groupTalk.has_count=dataJson.optInt("custnum");
				result.groupTalk.is_admin=dataJson.optInt("_isadmin");
				result.groupTalk.join_status=dataJson.optInt("_exist");
				result.groupTalk.creator_cust_id=dataJson.optString("custid");
				result.groupTalk.org_type_id=dataJson.optInt("chattype");
				// participants stays null when custList is absent or not an array. Removing
				// custList afterwards changes only dataJson, after its text was already copied.
				if(dataJson.has("custList")){
					JSONArray joArray=dataJson.optJSONArray("custList");
					if(joArray!=null){
						result.participants=GroupMemberSerializer.deserializeUsers(joArray);
						dataJson.remove("custList");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public class GetGroupMessageDetailResult
	{
		
		public int status;
		public String msg;
		public GroupTalkEntity groupTalk=new GroupTalkEntity();
		public ArrayList<GroupMemberEntity> participants;
		/**
		 * Starts as an empty list, and DeserializeResult does not add to it.
		 */
		public ArrayList<Long> deleteCustIdArr=new ArrayList<Long>();
	}
}
