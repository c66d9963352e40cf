/*
 * Wraps the tag web calls behind callbacks. Each method builds an invoke item, sends it through
 * HttpRequestHandle.onBaseRequest, and turns the outcome into a status and message for the
 * caller's listener. A null request object or null parsed output is reported as status -1.
 * Otherwise the server's status and msg pass through unchanged, and getMyLabels also hands over
 * the parsed tag list.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class LabelHandle {
	public interface ILabelResultListener {
		public void onLabelResult(int status, String msg);
	}

	public interface IGetMyLabelsListener {
		public void onGetMyLabelsResult(int status, String msg, ArrayList<LabelEntity> labels);
	}

	/**
	 * 获取所有的标签及对应的成员
	 */
	public void getMyLabels(final IGetMyLabelsListener mIGetMyLabelsListener) {
		GetLabelsInvokeItem getLabelsInvokeItem = new GetLabelsInvokeItem();
		// The second argument is 4 here, while the other three calls pass 0.
		HttpRequestHandle.onBaseRequest(getLabelsInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					// The request object comes back as resultObject, so it is cast back to its own
					// type to read the parsed output.
					GetLabelsInvokeItem.GetLabelsInvokeItemResult myResult = ((GetLabelsInvokeItem) resultObject).getOutput();
					if (myResult != null) {
						mIGetMyLabelsListener.onGetMyLabelsResult(myResult.status, myResult.msg, myResult.arrayList);
					} else {
						// The labels argument is null on every failure path, so listeners must
						// check it before use.
						mIGetMyLabelsListener.onGetMyLabelsResult(-1, "", null);
					}
				} else {
					mIGetMyLabelsListener.onGetMyLabelsResult(-1, failReason, null);
				}
			}
		});
	}

	/**
	 * The listener gets only a status and a message, so the caller must remove the tag from its
	 * own list.
	 */
	public void deleteLabel(int label_id, final ILabelResultListener mILabelResultListener) {
		DeleteLabelInvokeItem myCrea = new DeleteLabelInvokeItem(label_id);
		HttpRequestHandle.onBaseRequest(myCrea, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					DeleteLabelInvokeItem.DeleteLabelInvokeItemResult myResult = ((DeleteLabelInvokeItem) resultObject)
							.getOutput();
					if (myResult != null) {
						mILabelResultListener.onLabelResult(myResult.status, myResult.msg);
					} else {
						// Unlike createLabel and updateLabel, a null parsed output here forwards
						// failReason instead of an empty message.
						mILabelResultListener.onLabelResult(-1, failReason);
					}
				} else {
					mILabelResultListener.onLabelResult(-1, failReason);
				}
			}
		});
	}

	/**
	 * 创建标签
	 */
	public void createLabel(String labelname, String custids, final ILabelResultListener mLabelResultListener) {
		CreateLabelInvokeItem myCrea = new CreateLabelInvokeItem(labelname, custids);
		HttpRequestHandle.onBaseRequest(myCrea, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					CreateLabelInvokeItem.CreateLabelInvokeItemResult myResult = ((CreateLabelInvokeItem) resultObject)
							.getOutput();
					if (myResult != null) {
						mLabelResultListener.onLabelResult(myResult.status, myResult.msg);
					} else {
						mLabelResultListener.onLabelResult(-1, "");
					}
				} else {
					mLabelResultListener.onLabelResult(-1, failReason);
				}
			}
		});
	}

	/**
	 * 编辑标签
	 */
	public void updateLabel(int tagid, String tagname, String custids, final ILabelResultListener mLabelResultListener) {
		UpdateLabelInvokeItem myCrea = new UpdateLabelInvokeItem(tagid, tagname, custids);
		HttpRequestHandle.onBaseRequest(myCrea, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					UpdateLabelInvokeItem.UpdateLabelInvokeItemResult myResult = ((UpdateLabelInvokeItem) resultObject)
							.getOutput();
					if (myResult != null) {
						mLabelResultListener.onLabelResult(myResult.status, myResult.msg);
					} else {
						mLabelResultListener.onLabelResult(-1, "");
					}
				} else {
					mLabelResultListener.onLabelResult(-1, failReason);
				}
			}
		});
	}
}
