package com.brivalio.qiyunxinim.activity.mycollect;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

/**
 * Collections: collect a chat message (moduleid 103) or an event (113), list them, delete one.
 * Status 0 is success; -1 means no usable reply.
 */
public class CollectHandle {

	public interface ICollectListener {
		void onResult(int status, String msg);
	}

	public interface IGetCollectListListener {
		void onGetCollectListResult(int status, String msg, ArrayList<MyCollect> list);
	}

	/**
	 * url is the address of a collected web page ("" for messages and events); imgurl must already
	 * be URL-encoded. The listener may be null.
	 */
	public void addCollect(int moduleid, String fcustid, String title, String author, String content, String url,
			String imgurl, int targetid, ICollectListener listener) {
		request(new AddCollectInvokeItem(moduleid, fcustid, title, author, content, url, imgurl, targetid), listener);
	}

	public void deleteCollect(String collectid, ICollectListener listener) {
		request(new DeleteCollectInvokeItem(collectid), listener);
	}

	/**
	 * page starts at 1; an empty list past the last page. Page 1 comes from the cache first, then
	 * fresh; later pages come only fresh, since the list appends them.
	 */
	public void getCollectList(int page, final IGetCollectListListener listener) {
		HttpRequestHandle.onBaseRequest(new GetCollectListInvokeItem(page), page == 1 ? 4 : 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				GetCollectListInvokeItem.GetCollectListInvokeItemResult result = resultObject == null ? null
						: ((GetCollectListInvokeItem) resultObject).getOutput();
				if (result != null) {
					listener.onGetCollectListResult(result.status, result.msg, result.arrayList);
				} else {
					listener.onGetCollectListResult(-1, failReason, null);
				}
			}
		});
	}

	private void request(BaseHttpInvokeItem item, final ICollectListener listener) {
		HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (listener == null) {
					return;
				}
				HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
				if (result != null) {
					listener.onResult(result.status, result.msg);
				} else {
					listener.onResult(-1, failReason);
				}
			}
		});
	}
}
