/*
 * Bridges the two request items above to callers through small typed listeners. Each method builds
 * its request item and hands it to HttpRequestHandle.onBaseRequest. In the generic callback, it
 * casts the returned object back to that item and forwards status, msg and the parsed list. Every
 * failure path reports status -1, the fail reason and a null list, so listeners must check the
 * list for null.
 */
package com.brivalio.qiyunxinim.activity.oa;

import com.brivalio.qiyunxinim.entities.RotateImageViewEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class OaHandle
{
	
	public interface IGetOaDataResultListener
	{
		public void onDataResult(final int status, final String msg,
				final ArrayList<AppGroupEntity> arrayList);
	}
	
	/**
	 * Loads the application groups for enterprise id enpid and reports them once through the
	 * listener.
	 */
	public void getOaData(final int enpid, final IGetOaDataResultListener mIGetOaDataResultListener)
	{
		final GetOaInvokeItem mGetGroupInvokeItem = new GetOaInvokeItem(enpid);
		HttpRequestHandle.onBaseRequest(mGetGroupInvokeItem,
				4,
				new HttpRequestHandle.IRequestResultListener()
				{
					
					@Override
					public void onResult(Object param, boolean isCache,
							String failReason)
					{
						// A null param means no result object came back; only failReason describes
						// what happened.
						if (param != null)
						{
							final GetOaInvokeItem.GetOaInvokeItemResult mGetGroupInvokeItemResult = ((GetOaInvokeItem) param)
									.getOutput();
							if (mGetGroupInvokeItemResult != null)
							{
								mIGetOaDataResultListener.onDataResult(
										mGetGroupInvokeItemResult.status,
										mGetGroupInvokeItemResult.msg,
										mGetGroupInvokeItemResult.arrayList);
							}
							else
							{
								mIGetOaDataResultListener.onDataResult(-1,
										failReason, null);
							}
						}
						else
						{
							mIGetOaDataResultListener.onDataResult(-1,
									failReason, null);
						}
					}
				});
	}
	

	public interface IGetBlanResultListner
	{
		public void onGetBlanResult(final int status, final String msg,
				final ArrayList<RotateImageViewEntity> arrayList);
	}
	
	/**
	 * Loads the rotating-image list; the callback shape mirrors getOaData's.
	 */
	public void getBlan(final IGetBlanResultListner mIGetBlanResultListner)
	{
		final GetBlanInvokeItem mGetBlanInvokeItem = new GetBlanInvokeItem();
		HttpRequestHandle.onBaseRequest(mGetBlanInvokeItem,
				4,
				new HttpRequestHandle.IRequestResultListener()
				{
					
					@Override
					public void onResult(Object param, boolean isCache,
							String failReason)
					{
						// Same three-way outcome as getOaData: the parsed list on success,
						// otherwise -1, failReason and null.
						if (param != null)
						{
							final GetBlanInvokeItem.GetBlanInvokeItemResult mGetBlanInvokeItemResult = ((GetBlanInvokeItem) param)
									.getOutput();
							if (mGetBlanInvokeItemResult != null)
							{
								mIGetBlanResultListner.onGetBlanResult(
										mGetBlanInvokeItemResult.status,
										mGetBlanInvokeItemResult.msg,
										mGetBlanInvokeItemResult.arrayList);
							}
							else
							{
								mIGetBlanResultListner.onGetBlanResult(-1,
										failReason, null);
							}
						}
						else
						{
							mIGetBlanResultListner.onGetBlanResult(-1,
									failReason, null);
						}
					}
				});
	}
}
