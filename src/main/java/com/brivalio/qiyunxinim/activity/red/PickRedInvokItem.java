/*
 * Builds the request that picks one red packet by id and turns the JSON reply into a
 * ReceiveRedEntity. The constructor puts together the request URL from the base URL, the packet id
 * and the customer id and token query. DeserializeResult parses the reply into a
 * PickRedInvokItemResult: status and msg first, then the packet summary, the packet details and
 * the list of opening records. getOutput hands that object back, cast to its concrete type.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包
 * */
public class PickRedInvokItem extends HttpInvokeItem{
	/**
	 * Carries status and msg from HttpInvokeResult plus the parsed packet. The entity is created
	 * eagerly, so it is never null, even when the reply has no data object.
	 */
	public class PickRedInvokItemResult extends HttpInvokeResult{
		public ReceiveRedEntity mReceiveRedEntity = new ReceiveRedEntity();
	}
	/**
	 * The cast matches the type that DeserializeResult below creates and returns.
	 */
	public PickRedInvokItemResult getOutput() {
		return (PickRedInvokItemResult)GetResultObject();
	}
	/**
	 * packetsid is appended unchanged, followed by the shared customer id and token parameters.
	 * For example, id "abc" gives "...pickPackets?packetsid=abc&" plus those parameters.
	 */
	public PickRedInvokItem(String packetsid) {
		String url = APIConfiguration.getBaseUrl() + "Purse/RedPackets/pickPackets?"
				+ "packetsid=" + packetsid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String json_text) {
		// Parsing never throws to the caller. A malformed body is caught below, and the result is
		// returned with whatever fields were set before the failure.
		PickRedInvokItemResult result = new PickRedInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(json_text);
			// optInt and optString give 0 and "" for missing keys, so a reply without status reads
			// as status 0.
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONObject dataObject = jsonObject.optJSONObject("data");
			// Without a data object only status and msg are set, and the entity keeps its
			// defaults.
			if (dataObject!=null) {
				result.mReceiveRedEntity.pickAmount = dataObject.optString("pickAmount");
				result.mReceiveRedEntity.isOpened = dataObject.optInt("isOpened");//0没有，1有
				
				JSONObject redInfoObject = dataObject.optJSONObject("redPacketsInfo");
				if (redInfoObject!=null) {
					result.mReceiveRedEntity.custId = redInfoObject.optString("custid");
					result.mReceiveRedEntity.chatid = redInfoObject.optLong("chatid");
					result.mReceiveRedEntity.tcustId = redInfoObject.optLong("tcustid");
					result.mReceiveRedEntity.nickName = redInfoObject.optString("nickname");
					result.mReceiveRedEntity.blessing = redInfoObject.optString("blessing");
					result.mReceiveRedEntity.amount = redInfoObject.optString("amount");//总金额
					result.mReceiveRedEntity.packetsid = redInfoObject.optString("packetsid");
					result.mReceiveRedEntity.number = redInfoObject.optInt("number");//总包数
					result.mReceiveRedEntity.opennumber = redInfoObject.optInt("opennumber");//已领取包数
					// leftnum feeds leftPacketsNum, which the receive dialog uses to decide
					// whether the packet can still be opened.
					result.mReceiveRedEntity.leftPacketsNum = redInfoObject.optInt("leftnum");
					result.mReceiveRedEntity.expired = redInfoObject.optInt("expired");
					result.mReceiveRedEntity.spendtime = redInfoObject.optLong("spendtime");
					result.mReceiveRedEntity.type = redInfoObject.optInt("type");//1拼手气，2普通包
					result.mReceiveRedEntity.createtime = redInfoObject.optString("createtime");
					result.mReceiveRedEntity.openamount = redInfoObject.optString("openamount");//已领取总金额
				}
				
				// Each element of packetsOpenList becomes one record, in array order. A missing or
				// empty array leaves the record list empty.
				JSONArray packetsOpenListArray = dataObject.optJSONArray("packetsOpenList");
				if (packetsOpenListArray!=null&&packetsOpenListArray.length()>0) {
					int size = packetsOpenListArray.length();
					for (int so = 0; so < size; so++) {
						result.mReceiveRedEntity.arrayList.add(desRedRecordEntity(packetsOpenListArray.optJSONObject(so)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	/**
	 * Maps one opened-packet entry. The entry's "amount" key goes into recordMoney, not into an
	 * amount field.
	 */
	private RedRecordEntity desRedRecordEntity(JSONObject array){
		RedRecordEntity mRedRecordEntity = new RedRecordEntity();
		mRedRecordEntity.custId = array.optString("custid");
		mRedRecordEntity.nickName = array.optString("nickname");
		mRedRecordEntity.recordMoney = array.optString("amount");
		mRedRecordEntity.isluck = array.optInt("isluck");//1是手气最佳
		mRedRecordEntity.recordTime = array.optString("time");
		mRedRecordEntity.thankswords = array.optString("thankswords");
		return mRedRecordEntity;
	}
}
