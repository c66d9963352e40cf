/*
 * Wraps the two remark requests so that screens get plain status and message callbacks instead of
 * raw invoke items. Each method builds its invoke item and passes it to
 * HttpRequestHandle.onBaseRequest with a listener, and that listener unwraps the parsed result
 * when it fires. If either the request object or its parsed output is null, the caller gets status
 * -1 with the request-level message. Callers therefore only compare status against the server's
 * own codes.
 */
package com.brivalio.qiyunxinim.activity.remark;

import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

/**
 * 处理好友解释
 */
public class RemarkHandle
{

    /**
     * Receives the outcome of getRemark; on the -1 paths below the entity is always null.
     */
    public interface IGetRemarkResultListener
    {
        void onGetRemarkResult(int status, String msg, QYXUserEntity mQyxUserEntity);
    }

    public void getRemark(String custid, final IGetRemarkResultListener mIGetRemarkResultListener)
    {
        GetFriendMemoInvokeItem mGetFriendMemoInvokeItem = new GetFriendMemoInvokeItem(custid);
        HttpRequestHandle.onBaseRequest(mGetFriendMemoInvokeItem, 4, new HttpRequestHandle.IRequestResultListener()
        {
            @Override
            public void onResult(Object resultObject, boolean is_cache, String msg)
            {
                if (resultObject != null)
                {
                    // The listener receives the request object itself, so the parsed result is
                    // read back through getOutPut.
                    GetFriendMemoInvokeItem.GetFriendMemoInvokeItemResult result = ((GetFriendMemoInvokeItem) resultObject).getOutPut();
                    if (result != null)
                    {
                        // Server status, message and entity are forwarded unchanged; is_cache
                        // plays no part in the outcome.
                        mIGetRemarkResultListener.onGetRemarkResult(result.status, result.msg, result.qyxUserEntity);
                    }
                    else
                    {
                        // A null parsed output reaches the caller as -1 with the request's msg,
                        // not a server message.
                        mIGetRemarkResultListener.onGetRemarkResult(-1, msg, null);
                    }
                }
                else
                {
                    mIGetRemarkResultListener.onGetRemarkResult(-1, msg, null);
                }
            }
            
        });
    }

    public interface ISetRemarkResultListener
    {
        void setRemarkResult(int status, String msg);
    }

    /**
     * Saves nickname, phone list and memo for custid and reports only status and message, under
     * the same -1 convention as getRemark.
     */
    public void setRemark(String custid, String nickName, String phoneNums, String memo, final ISetRemarkResultListener mISetRemarkResultListener)
    {
        SetFriendMemoInvokeItem mSetFriendMemoInvokeItem =
            new SetFriendMemoInvokeItem(custid, nickName, phoneNums, memo);
        HttpRequestHandle.onBaseRequest(mSetFriendMemoInvokeItem, 0, new HttpRequestHandle.IRequestResultListener()
        {
            
            @Override
            public void onResult(Object resultObject, boolean is_cache, String msg)
            {
                if (resultObject != null)
                {
                    SetFriendMemoInvokeItem.SetFriendMemoInvokeItemResult result =
                        ((SetFriendMemoInvokeItem)resultObject).getOutPut();
                    if (result != null)
                    {
                        mISetRemarkResultListener.setRemarkResult(result.status, result.msg);
                    }
                    else
                    {
                        mISetRemarkResultListener.setRemarkResult(-1, msg);
                    }
                }
                else
                {
                    mISetRemarkResultListener.setRemarkResult(-1, msg);
                }
            }
        });
    }
}
