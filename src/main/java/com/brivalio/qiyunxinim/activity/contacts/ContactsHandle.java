/*
 * Wraps each contact-related server call in a static method that builds the matching request item,
 * hands it to HttpRequestHandle.onBaseRequest and turns the raw result object into a call on the
 * caller's listener. The three lookup-style calls report through their own listener interfaces
 * with a status code, a message and a payload, using -1 as the local failure status when no usable
 * output arrives. The three action calls report through OnCommonCallBack, split only on whether a
 * result object came back. No state is kept between calls, so the methods can be called in any
 * order.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.contacts.AcceptFriendInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.ReportFriendsInvokItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;

import java.util.ArrayList;

/**
 * 完成联系人相关逻辑类
 */
public class ContactsHandle {

    /**
     * Receives the profile lookup result; is_cache passes on the request layer's isCache flag
     * unchanged.
     */
    public interface IGetUserDetailListener {//获取个人信息接口
        void onGetUserDetailResult(int status, String msg, QYXUserEntity user, boolean is_cache);
    }

    /**
     * Receives the phone-number search result; users is null on each failure path.
     */
    public interface ISearchAccountListener {
        void onSearchAccountResult(int status, String msg, ArrayList<QYXUserEntity> users);
    }

    /**
     * Receives the accept result; friend comes from the server output, or is null on failure.
     */
    public interface IAcceptFriendListener {
        void onAcceptFriendResult(int status, String msg, FriendEntity friend);
    }

    /**
     * 获取个人信息
     *
     * @param cust_id
     * @param mGetUserDetailListener
     */
    public static void getUserDetail(String cust_id, final IGetUserDetailListener mGetUserDetailListener) {
        // A null result object and a null parsed output both end in status -1 with the request
        // layer's failReason and no user, and isCache is forwarded in every branch. The second
        // argument is 4 here and in searchAccount, and 0 in the other four methods.
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(cust_id);
        HttpRequestHandle.onBaseRequest(item, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    // The result object is cast to the request item type to read its parsed
                    // output, and getOutput can still return null, which the next check handles.
                    GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) resultObject).getOutput();
                    if (result != null) {
                        mGetUserDetailListener.onGetUserDetailResult(result.status, result.msg, result.user, isCache);
                    } else {
                        mGetUserDetailListener.onGetUserDetailResult(-1, failReason, null, isCache);
                    }
                } else {
                    mGetUserDetailListener.onGetUserDetailResult(-1, failReason, null, isCache);
                }
            }
        });
    }

    /**
     * 搜索账号
     */
    public static void searchAccount(String phoneNum, final ISearchAccountListener mSearchAccountListener) {
        SearchFriendsByPhoneNumInvokeItem item = new SearchFriendsByPhoneNumInvokeItem(phoneNum);
        HttpRequestHandle.onBaseRequest(item, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult result = ((SearchFriendsByPhoneNumInvokeItem) resultObject).getOutput();
                    if (result != null) {
                        // The server status and message pass through unchanged, so a non-zero
                        // server status reaches the listener as it is.
                        mSearchAccountListener.onSearchAccountResult(result.status, result.msg, result.users);
                    } else {
                        // When a response object exists but has no parsed output, the listener
                        // gets -1 with an empty message rather than failReason; only a missing
                        // response carries failReason.
                        mSearchAccountListener.onSearchAccountResult(-1, "", null);
                    }
                } else {
                    mSearchAccountListener.onSearchAccountResult(-1, failReason, null);
                }
            }
        });
    }

    /**
     * 接受朋友
     *
     * @param notice_id
     * @param mAcceptFriendListener
     */
    public static void acceptFriend(String notice_id, final IAcceptFriendListener mAcceptFriendListener) {
        AcceptFriendInvokeItem acceptItem = new AcceptFriendInvokeItem(notice_id);
        // Accepting is keyed by the notice id of the friend request, not by a customer id;
        // NewFriendsActivity passes the request's notice_id as text.
        HttpRequestHandle.onBaseRequest(acceptItem, 0, new HttpRequestHandle.IRequestResultListener() {

            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    AcceptFriendInvokeItem.AcceptFriendResult result = ((AcceptFriendInvokeItem) resultObject).getOutput();
                    // Each branch has no braces and makes a single listener call, so the listener
                    // is called once per response either way.
                    if (result != null)
                        mAcceptFriendListener.onAcceptFriendResult(result.status, result.msg, result.friend);
                    else
                        mAcceptFriendListener.onAcceptFriendResult(-1, failReason, null);
                } else {
                    mAcceptFriendListener.onAcceptFriendResult(-1, failReason, null);
                }
            }
        });
    }

    /**
     * 处理申请添加好友
     */
    public static void applyAddFriend(String cust_id, String notes, final OnCommonCallBack mOnCommonCallBack) {
        ApplyAddFriendInvokItem item = new ApplyAddFriendInvokItem(cust_id, notes);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    // onSuccess fires whenever a result object came back, even if its parsed
                    // output is null, so callers must check the value they receive; onFailed gets
                    // only failReason.
                    ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult result = ((ApplyAddFriendInvokItem) resultObject).getOutput();
                    mOnCommonCallBack.onSuccess(result);
                } else {
                    mOnCommonCallBack.onFailed(failReason);
                }
            }
        });

    }

    /**
     * 处理 举报好友
     *
     * @param content
     * @param to_cust_id
     * @param spam_type_id
     * @param type
     * @param mBack
     */
    public static void reportFriends(String content, String to_cust_id, int spam_type_id, int type, final OnCommonCallBack mBack) {
        // spam_type_id and type go into the request item as given, with no range check here.
        ReportFriendsInvokItem item = new ReportFriendsInvokItem(content, to_cust_id, spam_type_id, type);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    ReportFriendsInvokItem.ReportFriendsInvokItemResult result = ((ReportFriendsInvokItem) resultObject).getOutput();
                    mBack.onSuccess(result);
                } else {
                    mBack.onFailed(failReason);
                }
            }
        });
    }

    /**
     * 删除好友
     *
     * @param to_cust_id
     * @param mBack
     */
    public static void deleteFriends(String to_cust_id, final OnCommonCallBack mBack) {
        DeleteFriendsInvokItem item = new DeleteFriendsInvokItem(to_cust_id);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    // The success rule matches applyAddFriend: any returned object counts as
                    // success, and its possibly null output is handed on.
                    DeleteFriendsInvokItem.DeleteFriendsInvokItemResult result = ((DeleteFriendsInvokItem) resultObject).getOutput();
                    mBack.onSuccess(result);
                } else {
                    mBack.onFailed(failReason);
                }
            }
        });
    }

}
