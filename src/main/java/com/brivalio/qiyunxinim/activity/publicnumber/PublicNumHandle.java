/*
 * Wraps each public-number server call in a request item, sends it through
 * HttpRequestHandle.onBaseRequest and reports the outcome to a caller-supplied listener. Every
 * callback follows the same path. A null result or a null parsed output becomes status -1 with the
 * helper's error message and no data; otherwise the parsed status, msg and payload are passed on.
 * The class keeps no fields, so one instance can issue several requests at once.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

/**
 * 公众号相关的网络请求
 * 
 */
public class PublicNumHandle {


	/**
	 * 获取公众号菜单
	 * @param custid 公众号用户id
	 * @param mGetPublicNumMenu
	 */
	public void getPublicNumMenu(String custid,final IGetPublicNumMenu mGetPublicNumMenu){
		GetPublicNumMenuInvokeItem getPublicNumMenuInvokeItem = new GetPublicNumMenuInvokeItem(custid);
		
		// Passes 4 here, as getPublicList and searchPublicNums do; followPublicNum,
		// setPublicNumMsgPush and getPublicNumDetail pass 0.
		HttpRequestHandle.onBaseRequest(getPublicNumMenuInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				
				// result is the request item itself, and its getOutput holds the parsed reply. A
				// null output, as DeserializeResult gives for a body that is not JSON, is reported
				// as -1.
				if(result != null) {
					GetPublicNumMenuInvokeItem.GetPublicNumMenuInvokeItemResult res = ((GetPublicNumMenuInvokeItem)result).getOutput();
					if(res != null) {
						// The listener is called without a null check on every path, so callers
						// must always pass one.
						mGetPublicNumMenu.getPublicNumMenuResult(res.status, res.msg,res.arrayList);
						if(res.status == 0 && res.arrayList != null && res.arrayList.size() > 0){
						}
					} else {
						mGetPublicNumMenu.getPublicNumMenuResult(-1, errorMsg,null);
						
					}
				} else {
					mGetPublicNumMenu.getPublicNumMenuResult(-1, errorMsg,null);
				}
			}
		});		
	}
	
	//获取公众号列表
	public void getPublicList(int page,final IGetPublicListListener mGetPublicListListener){
		// page goes into the request URL unchanged. The activity relies on the -1 status with a
		// null list to roll back its page counter.
		MyPublicNumberListInvokeItem myPublicNumberListInvokeItem = new MyPublicNumberListInvokeItem(page);
		
		HttpRequestHandle.onBaseRequest(myPublicNumberListInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				
				if(result != null) {
					MyPublicNumberListInvokeItem.MyPublicNumberListInvokeItemResult res = ((MyPublicNumberListInvokeItem)result).getOutput();
					if(res != null) {
						// Each path checks the listener for null, so a caller may pass null and
						// just fire the request.
						if(mGetPublicListListener != null){
							mGetPublicListListener.getPublicList(res.status, res.msg, res.arrayList);
						}
					} else {
						if(mGetPublicListListener != null){
							mGetPublicListListener.getPublicList(-1, errorMsg, null);
						}
					}
				} else {
					if(mGetPublicListListener != null){
						mGetPublicListListener.getPublicList(-1, errorMsg, null);
					}
				}
			}
		});		
	}
	
	/**
	 * 关注或取消关注公众号
	 * @param type
	 * @param publicNumId
	 * @param mSetPublicNumMsgPushListener
	 */
	public void followPublicNum(int type,String publicNumId,final ISetPublicNumMsgPushListener mSetPublicNumMsgPushListener){
		// type 0 follows and any other value unfollows, as FollowPublicNumberInvokeItem chooses
		// the endpoint.
		FollowPublicNumberInvokeItem setMsgPublicNumberInvokeItem = new FollowPublicNumberInvokeItem(type,publicNumId);
		HttpRequestHandle.onBaseRequest(setMsgPublicNumberInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				if(result != null) {
					FollowPublicNumberInvokeItem.FollowPublicNumberInvokeItemResult res = ((FollowPublicNumberInvokeItem)result).getOutput();
					if(res != null) {
						// The server's msg is shown as a toast for every parsed reply, success or
						// not, before the listener runs. Failures with no parsed reply show no
						// toast.
						QYXApplication.showToast(res.msg);
						if(mSetPublicNumMsgPushListener != null) {
							// Uses the same listener type as setPublicNumMsgPush, so one listener
							// implementation can handle both calls.
							mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(res.status, res.msg);
						}
					} else if(mSetPublicNumMsgPushListener != null) {
						mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(-1, errorMsg);
					}
				} else {
					if(mSetPublicNumMsgPushListener != null) {
						mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(-1, errorMsg);
					}
				}
				
			}
		});
	}
	
	/**
	 * 设置公众号接收和屏蔽消息
	 * @param publicNumId
	 * @param push
	 * @param mSetPublicNumMsgPushListener
	 */
	public void setPublicNumMsgPush(String publicNumId,int push,final ISetPublicNumMsgPushListener mSetPublicNumMsgPushListener){
		SetMsgPublicNumberInvokeItem setMsgPublicNumberInvokeItem = new SetMsgPublicNumberInvokeItem(publicNumId,push);
		HttpRequestHandle.onBaseRequest(setMsgPublicNumberInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				if(result != null) {
					SetMsgPublicNumberInvokeItem.SetMsgPublicNumberInvokeItemResult res = ((SetMsgPublicNumberInvokeItem)result).getOutput();
					if(res != null) {
						if(mSetPublicNumMsgPushListener != null) {
							// Unlike followPublicNum, no toast is shown here; the caller receives
							// status and msg and presents them itself.
							mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(res.status, res.msg);
						}
					} else if(mSetPublicNumMsgPushListener != null) {
						mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(-1, errorMsg);
					}
				} else {
					if(mSetPublicNumMsgPushListener != null) {
						mSetPublicNumMsgPushListener.onSetPublicNumMsgPushResult(-1, errorMsg);
					}
				}
				
			}
		});
	}
	
	
	/**
	 * 获取公众号的详细接口
	 * @param publicid
	 * @param isByCustId
	 * @param mIGetPublicNumListener
	 */
	public void getPublicNumDetail(String publicid,boolean isByCustId,final IGetPublicNumListener mIGetPublicNumListener){
		// publicid and isByCustId go to PublicNumberDetailInvokeItem unchanged.
		PublicNumberDetailInvokeItem loadProfileInvokeItem = new PublicNumberDetailInvokeItem(publicid,isByCustId);
		HttpRequestHandle.onBaseRequest(loadProfileInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				if(result != null) {
					PublicNumberDetailInvokeItem.PublicNumberDetailInvokeItemResult res = ((PublicNumberDetailInvokeItem)result).getOutput();
					if(res != null) {
						// The listener is null-checked only when the result is null, so it must be
						// non-null whenever a reply is parsed.
						mIGetPublicNumListener.onGetPublicNumResult(res.status, res.msg, res.publicNumEntity);
					} else {
						mIGetPublicNumListener.onGetPublicNumResult(-1, errorMsg, null);
					}
				} else {
					if(mIGetPublicNumListener != null) {
						mIGetPublicNumListener.onGetPublicNumResult(-1, errorMsg, null);
					}
				}
				
			}
		});		
	
	}
	
	/**
	 * 搜索公众号
	 * @param page
	 * @param keyWord
	 * @param mISearchPublicNumListener
	 */
	public void searchPublicNums(int page,String keyWord,final ISearchPublicNumListener mISearchPublicNumListener){
		// The page and keyword go to SearchPublicNumberListInvokeItem unchanged. As in
		// getPublicNumDetail, the listener is null-checked only on the null-result path.
		SearchPublicNumberListInvokeItem searchPublicNumberListInvokeItem = new SearchPublicNumberListInvokeItem(page,keyWord);
		HttpRequestHandle.onBaseRequest(searchPublicNumberListInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object result, boolean fromCache, String errorMsg) {
				//获取公众号列表
				if(result != null) {
					SearchPublicNumberListInvokeItem.SearchPublicNumberListInvokeItemResult res = ((SearchPublicNumberListInvokeItem)result).getOutput();
					if(res != null) {
						mISearchPublicNumListener.onSearchPublicNumResult(res.status, res.msg, res.arrayList);
					} else {
						mISearchPublicNumListener.onSearchPublicNumResult(-1, errorMsg, null);
					}
				} else {
					if(mISearchPublicNumListener != null) {
						mISearchPublicNumListener.onSearchPublicNumResult(-1, errorMsg, null);
					}
				}
			}
		});
	}
	

	/**
	 * Receives status 0 with the parsed menu list, or -1 with the helper's error message and a
	 * null list.
	 */
	public interface IGetPublicNumMenu {
		public void getPublicNumMenuResult(int status, String msg,ArrayList<PublicNumMenu> arrayList);
	}
	
	//获取公众号列表
	public interface IGetPublicListListener {
		/**
		 * Receives status 0 with the page's entities, or -1 with errorMsg and a null list. The
		 * list is empty rather than null when a status-0 reply carries no data array.
		 */
		public void getPublicList(int status, String msg, ArrayList<PublicNumEntity> arrayList);
	}
	
	public interface ISetPublicNumMsgPushListener {
		/**
		 * Carries only the status and message; for follow calls, the message has already been
		 * shown as a toast.
		 */
		public void onSetPublicNumMsgPushResult(int status,String msg);
	}
	
	public interface IGetPublicNumListener {
		/**
		 * numEntity is null whenever status is -1.
		 */
		public void onGetPublicNumResult(int status, String msg,PublicNumEntity numEntity);
	}
	
	public interface ISearchPublicNumListener {
		/**
		 * arrayList is null whenever status is -1.
		 */
		public void onSearchPublicNumResult(int status, String msg,ArrayList<PublicNumEntity> arrayList);
	}
}
