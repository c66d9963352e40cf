/*
 * Turns each activity operation (publish, list, members, detail, like, reply, delete reply, join,
 * sign in, close or reopen) into one server request. Each method packs its arguments into a
 * matching invoke item and passes it to HttpRequestHandle.onBaseRequest with a callback. That
 * callback casts the returned data back to the same item type, reads getOutput, and forwards the
 * status and message, plus any payload, to the caller's listener. The handler keeps no fields, so
 * calls are independent and may overlap. Each callback branch makes at most one listener call, and
 * a null listener drops the outcome. Local failures report status -1 with a null payload.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.activity.dynamic.Reply;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

//活动
public class MovementHandler {

    //发布活动
    public void publishMovement(int movementId, String title, String starttime, String endtime, String personnum,
                                String address, String fee, String description, String fileid, String filehash,
                                final IResultListener mResultListener) {
        // All ten values are handed to the invoke item's constructor in the order received; the
        // cover image is referred to only by fileid and filehash, not sent as content by this
        // method.
        PublishMovementInvokeItem itemInput = new PublishMovementInvokeItem(movementId, title, starttime, endtime, personnum, address, fee, description, fileid, filehash);
        // The second argument is 0 for this and the other write calls, and 4 for the list, member
        // and detail reads.
        HttpRequestHandle.onBaseRequest(itemInput, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                // A null data object means no reply item came back; the listener then gets -1 and
                // extraMsg is passed through as the message.
                if (data != null) {
                    // The cast relies on onBaseRequest handing back the same item type it was
                    // given; getOutput then holds the parsed reply or null.
                    PublishMovementInvokeItem item = (PublishMovementInvokeItem) data;
                    PublishMovementInvokeItem.PublishMovementInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (mResultListener != null) {
                            mResultListener.onResult(result.status, result.msg);
                        }
                    } else {
                        // A reply item without output is reported as -1 with an empty message in
                        // this method, not with extraMsg.
                        if (mResultListener != null) {
                            mResultListener.onResult(-1, "");
                        }
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onResult(-1, extraMsg);
                    }
                }
            }
        });
    }

    //首页活动列表
    public void getMovementList(int type, int page, String cust_id, final IGetMovementListResultListener movementListResultListener) {
        // type, page and cust_id are forwarded as given; no paging state is kept here, so the
        // caller owns the page number (MovementListActivity starts at 1).
        GetMovementListInvokeItem invokeItem_input = new GetMovementListInvokeItem(type, page, cust_id);
        HttpRequestHandle.onBaseRequest(invokeItem_input,
                4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    GetMovementListInvokeItem item = (GetMovementListInvokeItem) data;
                    GetMovementListInvokeItem.GetMovementListInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (movementListResultListener != null) {
                            // status and msg come from the server reply; the list is passed on as
                            // getOutput produced it, so callers check it for null or emptiness
                            // before use.
                            movementListResultListener.onResult(result.status, result.msg, result.arrayList);
                        }
                    } else {
                        if (movementListResultListener != null) {
                            // Both failure paths give -1, an empty message and a null list, so
                            // extraMsg never reaches this listener.
                            movementListResultListener.onResult(-1, "", null);
                        }
                    }
                } else {
                    if (movementListResultListener != null) {
                        movementListResultListener.onResult(-1, "", null);
                    }
                }
            }
        });
    }

    //获取活动成员列表
    public void getMovementMembersList(int page, int activityid,final IMovementMembersListener mIMovementMembersListener) {
        // Members are requested one page at a time for a single activity id; unlike the home list,
        // both failure paths here pass extraMsg through.
        GetMovementMembersListInvokeItem itemInput = new GetMovementMembersListInvokeItem(page,activityid);
        HttpRequestHandle.onBaseRequest(itemInput,
                4,
                new HttpRequestHandle.IRequestResultListener() {

                    @Override
                    public void onResult(Object data, boolean isCache,
                                         String extraMsg) {
                        if (data != null) {
                            GetMovementMembersListInvokeItem invokeItem = (GetMovementMembersListInvokeItem) data;
                            GetMovementMembersListInvokeItem.GetMovementMembersListInvokeItemResult result = invokeItem.getOutput();
                            if (result != null) {
                                if (mIMovementMembersListener != null) {
                                    mIMovementMembersListener.onMembersResultListener(result.status, result.msg, result.arrayList);
                                }
                            } else {
                                if (mIMovementMembersListener != null) {
                                    mIMovementMembersListener.onMembersResultListener(-1, extraMsg, null);
                                }
                            }
                        } else {
                            if (mIMovementMembersListener != null) {
                                mIMovementMembersListener.onMembersResultListener(-1, extraMsg, null);
                            }
                        }
                    }
                });
    }

    //活动详情
    public void getMovementDetial(int movementId, final IGetMovementDetialResult getMovementDetialResult) {
        // Detail is fetched by movementId alone; the result is one MovementEntity, or null with
        // status -1 when no item or no output came back.
        GetMovementDetailInvokeItem invokeItem_input = new GetMovementDetailInvokeItem(movementId);
        HttpRequestHandle.onBaseRequest(invokeItem_input,
                4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    GetMovementDetailInvokeItem item = (GetMovementDetailInvokeItem) data;
                    GetMovementDetailInvokeItem.GetMovementDetailInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (getMovementDetialResult != null) {
                            getMovementDetialResult.onMovementDetailResult(result.status, result.msg, result.movementEntity);
                        }
                    } else {
                        if (getMovementDetialResult != null) {
                            getMovementDetialResult.onMovementDetailResult(-1, extraMsg, null);
                        }
                    }
                } else {
                    if (getMovementDetialResult != null) {
                        getMovementDetialResult.onMovementDetailResult(-1, extraMsg, null);
                    }
                }
            }
        });
    }

    //活动点赞
    public void praiseMovement(int movementId, int op, final IResultListener mResultListener) {
        // op is forwarded unchecked alongside the id; the listener learns only status and message,
        // so callers track the praised state themselves.
        PraiseMovementInvokeItem itemInput = new PraiseMovementInvokeItem(movementId, op);
        HttpRequestHandle.onBaseRequest(itemInput, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    PraiseMovementInvokeItem item = (PraiseMovementInvokeItem) data;
                    PraiseMovementInvokeItem.PraiseMovementInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (mResultListener != null) {
                            mResultListener.onResult(result.status, result.msg);
                        }
                    } else {
                        if (mResultListener != null) {
                            // Both failure branches in this method hand extraMsg to the listener.
                            mResultListener.onResult(-1, extraMsg);
                        }
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onResult(-1, extraMsg);
                    }
                }
            }
        });
    }

    //活动评论
    public void replyMovement(int movementId, String content, String pCustId, final IReplyMovementResultListener mResultListener) {
        // pCustId is sent together with content and movementId; on success the listener also
        // receives result.reply, the Reply built from the response.
        ReplyMovementInvokeItem itemInput = new ReplyMovementInvokeItem(movementId, content, pCustId);
        HttpRequestHandle.onBaseRequest(itemInput,
                0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache,
                                         String extraMsg) {
                        if (data != null) {
                            ReplyMovementInvokeItem item = (ReplyMovementInvokeItem) data;
                            ReplyMovementInvokeItem.ReplyMovementInvokeItemResult result = item.getOutput();
                            if (result != null) {
                                if (mResultListener != null) {
                                    mResultListener.onReplyMovementResult(result.status, result.msg, result.reply);
                                }
                            } else {
                                if (mResultListener != null) {
                                    // Failures give -1, an empty message and a null Reply, so
                                    // callers check reply before using it.
                                    mResultListener.onReplyMovementResult(-1, "", null);
                                }
                            }
                        } else {
                            if (mResultListener != null) {
                                mResultListener.onReplyMovementResult(-1, "", null);
                            }
                        }
                    }
                });
    }

    //删除评论
    public void deleteReplyMovement(String replyid, final IResultListener mResultListener) {
        // Unlike the other calls, the target is identified by a String reply id and no movementId
        // is sent.
        DeleteMovementReplyInvokeItem itemInput = new DeleteMovementReplyInvokeItem(replyid);
        HttpRequestHandle.onBaseRequest(itemInput,
                0,
                new HttpRequestHandle.IRequestResultListener() {

                    @Override
                    public void onResult(Object data, boolean isCache,
                                         String extraMsg) {
                        if (data != null) {
                            DeleteMovementReplyInvokeItem item = (DeleteMovementReplyInvokeItem) data;
                            DeleteMovementReplyInvokeItem.DeleteMovementReplyInvokeItemResult result = item.getOutput();
                            if (result != null) {
                                if (mResultListener != null) {
                                    mResultListener.onResult(result.status, result.msg);
                                }
                            } else {
                                if (mResultListener != null) {
                                    mResultListener.onResult(-1, "");
                                }
                            }
                        } else {
                            if (mResultListener != null) {
                                mResultListener.onResult(-1, "");
                            }
                        }
                    }
                });
    }

    //参加活动
    public void joinMovement(int movementId, final IResultListener mResultListener) {
        // Joining sends only the movement id; no user id is passed by this method.
        JoinMovementInvokeItem itemInput = new JoinMovementInvokeItem(movementId);
        HttpRequestHandle.onBaseRequest(itemInput, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    JoinMovementInvokeItem item = (JoinMovementInvokeItem) data;
                    JoinMovementInvokeItem.JoinMovementInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (mResultListener != null) {
                            mResultListener.onResult(result.status, result.msg);
                        }
                    } else {
                        if (mResultListener != null) {
                            mResultListener.onResult(-1, extraMsg);
                        }
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onResult(-1, extraMsg);
                    }
                }
            }
        });
    }

    //签到
    public void signMovement(int movementId, final IMovementResultListener mResultListener) {
        // Reports through IMovementResultListener's onResult(status, msg); a missing output yields
        // an empty message, while a missing item yields extraMsg.
        SignMovementInvokeItem itemInput = new SignMovementInvokeItem(movementId);
        HttpRequestHandle.onBaseRequest(itemInput, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    SignMovementInvokeItem item = (SignMovementInvokeItem) data;
                    SignMovementInvokeItem.SignMovementInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (mResultListener != null) {
                            mResultListener.onResult(result.status, result.msg);
                        }
                    } else {
                        if (mResultListener != null) {
                            mResultListener.onResult(-1, "");
                        }
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onResult(-1, extraMsg);
                    }
                }
            }
        });
    }

    //关闭或打开活动
    public void closeOrOpenMovement(int movementId, int status, final IMovementResultListener mResultListener) {
        // status is passed through without checking, so the caller picks the target state; the
        // listener gets only status and message, not the resulting state.
        CloseOrOpenMovementInvokeItem itemInput = new CloseOrOpenMovementInvokeItem(movementId, status);
        HttpRequestHandle.onBaseRequest(itemInput, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String extraMsg) {
                if (data != null) {
                    CloseOrOpenMovementInvokeItem item = (CloseOrOpenMovementInvokeItem) data;
                    CloseOrOpenMovementInvokeItem.CloseOrOpenMovementInvokeItemResult result = item.getOutput();
                    if (result != null) {
                        if (mResultListener != null) {
                            mResultListener.onResult(result.status, result.msg);
                        }
                    } else {
                        if (mResultListener != null) {
                            mResultListener.onResult(-1, "");
                        }
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onResult(-1, extraMsg);
                    }
                }
            }
        });
    }

    /**
     * Callback for getMovementList; MovementListActivity treats status 0 as success, and arrayList
     * is null on every local failure.
     */
    public interface IGetMovementListResultListener {
        void onResult(int status, String msg, ArrayList<MovementEntity> arrayList);
    }

    /**
     * Callback for getMovementDetial; movementEntity is null on both local failure paths.
     */
    public interface IGetMovementDetialResult {
        void onMovementDetailResult(int status, String msg, MovementEntity movementEntity);
    }

    /**
     * Shared by publishMovement, praiseMovement, deleteReplyMovement and joinMovement, none of
     * which return a payload.
     */
    public interface IResultListener {
        void onResult(int status, String msg);
    }

    /**
     * Callback for replyMovement, carrying the Reply returned on success or null on failure.
     */
    public interface IReplyMovementResultListener {
        void onReplyMovementResult(int status, String msg, Reply reply);
    }

    /**
     * Callback for getMovementMembersList; arrayList holds one page of members, or null on local
     * failure.
     */
    public interface IMovementMembersListener {
        void onMembersResultListener(int status, String msg, ArrayList<QYXUserEntity> arrayList);
    }

}
