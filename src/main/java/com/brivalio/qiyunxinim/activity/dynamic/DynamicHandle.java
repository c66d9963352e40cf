/*
 * Wraps each post request in an invoke item, sends it through HttpRequestHandle.onBaseRequest and
 * turns the reply into one call on a typed listener. Every callback casts the object it gets back
 * to the item it sent and reads that item's parsed output. When the object or its output is null,
 * the listener gets status -1 with null data. The calls that only report success or failure
 * (delete post, praise, delete reply, delete history) share the private request helper, which
 * reads just status and msg from the base result. The class keeps no fields, so calls do not
 * depend on each other.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

/**
 * Dynamic (post) requests. Listeners run on the main thread; status 0 is success and -1 means no
 * usable reply (the failure reason, if any, is the msg).
 */
public class DynamicHandle {

    /**
     * isCache separates the cached page-1 answer from the server's answer, so one request can
     * reach this method twice; a caller that appends results must expect page 1 twice.
     */
    public interface IGetDynamicHistoryReply {
        void onGetDynamicHistoryReplyResult(int status, String msg, ArrayList<Reply> replys, boolean isCache);
    }

    /**
     * Reached through the shared request helper, so status and msg are exactly those of
     * IDynamicResult.
     */
    public interface IDeleteDynamicReplyHistoryListener {
        void onDeleteDynamicReplyHisResult(int status, String msg);
    }

    /**
     * Used by public callers and internally by deleteDynamicReplyHistory, which forwards it into
     * its own listener type.
     */
    public interface IDynamicResult {
        void onDynamicResult(int code, String msg);
    }

    /**
     * bgFileId and bgFileHash are null together with the list when status is -1.
     */
    public interface IGetDynamicPersonalListResultListener {
        void onGetDynamicPersonalResult(int status, String msg, ArrayList<DynamicEntity> list, String bgFileId,
                                        String bgFileHash);
    }

    /**
     * reply is the created reply as parsed from the server, or null on status -1.
     */
    public interface IReplyDynamicResultListener {
        void onReplyDynamicReslut(int status, String msg, Reply reply);
    }

    /**
     * Shared by getDynamicList and getDynamicDetail; list is null on status -1.
     */
    public interface IGetDynamicListResultListener {
        void onGetDynamicListResult(int status, String msg, ArrayList<DynamicEntity> list);
    }

    /** Replies and likes on the current user's posts. Page 1 comes from the cache first (isCache true), then fresh. */
    public void getDynamicHistoryReplys(int page, final IGetDynamicHistoryReply listener) {
        // Only page 1 passes 4 as the second argument, which gives the cached-first behaviour the
        // method comment describes; every later page passes 0 and gets a single answer.
        HttpRequestHandle.onBaseRequest(new GetDynamicsHistoryInvokeItem(page), page == 1 ? 4 : 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        // data is the item built above, handed back so its parsed output can be
                        // read from it.
                        GetDynamicsHistoryInvokeItem.GetDynamicsHistoryInvokeItemResult r = data == null ? null
                                : ((GetDynamicsHistoryInvokeItem) data).getOutPut();
                        if (r != null) {
                            listener.onGetDynamicHistoryReplyResult(r.status, r.msg, r.replys, isCache);
                        } else {
                            // Both a null data and a null parsed output end here, with status -1,
                            // no replies and the transport's msg.
                            listener.onGetDynamicHistoryReplyResult(-1, msg, null, isCache);
                        }
                    }
                });
    }

    /** replyId "0" clears the whole history. */
    public void deleteDynamicReplyHistory(String replyId, final IDeleteDynamicReplyHistoryListener listener) {
        // Reuses the private request helper and only adapts its callback to the history listener
        // type; status and msg pass through unchanged.
        request(new DelRelationListInvokeItem(replyId), new IDynamicResult() {
            @Override
            public void onDynamicResult(int code, String msg) {
                listener.onDeleteDynamicReplyHisResult(code, msg);
            }
        });
    }

    /**
     * Publishes content with the attached files; the listener gets only status and msg, not the
     * created post.
     */
    public void sendDynamic(String content, ArrayList<FileMessage> files, final IDynamicResult listener) {
        HttpRequestHandle.onBaseRequest(new PublishDynamicInvokeItem(content, files), 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        PublishDynamicInvokeItem.PublishResult r = data == null ? null
                                : ((PublishDynamicInvokeItem) data).getOutput();
                        if (r != null) {
                            listener.onDynamicResult(r.status, r.msg);
                        } else {
                            listener.onDynamicResult(-1, msg);
                        }
                    }
                });
    }

    /**
     * Same flow as praiseDynamic and deleteReply: one item built from the id, and the result
     * reduced to status and msg by request.
     */
    public void deleteDynamic(int dynamicid, IDynamicResult listener) {
        request(new DelDynamicsInvokeItem(dynamicid), listener);
    }

    /** op 1 praises, 0 takes the praise back. */
    public void praiseDynamic(int dynamicid, int op, IDynamicResult listener) {
        // For example praiseDynamic(12, 1, l) praises post 12, praiseDynamic(12, 0, l) withdraws
        // it, and l gets status 0 on success.
        request(new PraiseDynamicsInvokeItem(dynamicid, op), listener);
    }

    /**
     * Reply ids are long while post ids are int; both go into their items unchanged.
     */
    public void deleteReply(long replyId, IDynamicResult listener) {
        request(new DelReplyInvokeItem(replyId), listener);
    }

    /** One user's posts; the cover (bgFileId, bgFileHash) comes with them. */
    public void getDynamicPersonalList(int page, String custId, final IGetDynamicPersonalListResultListener listener) {
        // The cover fields are parsed into the same result as the posts, so they arrive in the
        // same listener call.
        HttpRequestHandle.onBaseRequest(new getDynamicByCustInvokeItem(page, custId), 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        getDynamicByCustInvokeItem.getDynamicByCustInvokeItemResult r = data == null ? null
                                : ((getDynamicByCustInvokeItem) data).getOutPut();
                        if (r != null) {
                            listener.onGetDynamicPersonalResult(r.status, r.msg, r.dynamics, r.dynamicBgFileId,
                                    r.dynamicBgFileHash);
                        } else {
                            // On failure all three data arguments are null, so a listener must
                            // check status before it reads the cover.
                            listener.onGetDynamicPersonalResult(-1, msg, null, null, null);
                        }
                    }
                });
    }

    /** pcustid 0 answers the post itself, otherwise the reply of that user. */
    public void replyDynamic(int pcustid, int dynamicid, String content, final IReplyDynamicResultListener listener) {
        // pcustid and dynamicid go to the item unchanged; the created reply comes back in
        // r.mReply.
        HttpRequestHandle.onBaseRequest(new ReplyDynamicsInvokeItem(pcustid, dynamicid, content), 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        ReplyDynamicsInvokeItem.ReplyDynamicsResult r = data == null ? null
                                : ((ReplyDynamicsInvokeItem) data).getOutPut();
                        if (r != null) {
                            listener.onReplyDynamicReslut(r.status, r.msg, r.mReply);
                        } else {
                            listener.onReplyDynamicReslut(-1, msg, null);
                        }
                    }
                });
    }

    /** The feed of all posts. */
    public void getDynamicList(int page, final IGetDynamicListResultListener listener) {
        // Passes 0 for every page, so unlike the reply history no page gets a cached answer first.
        HttpRequestHandle.onBaseRequest(new GetDynamicsInvokeItem(page), 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        GetDynamicsInvokeItem.GetDynamicsResult r = data == null ? null
                                : ((GetDynamicsInvokeItem) data).getOutPut();
                        if (r != null) {
                            listener.onGetDynamicListResult(r.status, r.msg, r.dynamics);
                        } else {
                            listener.onGetDynamicListResult(-1, msg, null);
                        }
                    }
                });
    }

    /** One post; the list holds it, or is empty when the server sent none. */
    public void getDynamicDetail(String dynamicid, final IGetDynamicListResultListener listener) {
        // The id stays a String here while other calls take int ids; because the result uses the
        // list listener, DynamicDetailActivity passes the same mListResult the feed uses.
        HttpRequestHandle.onBaseRequest(new GetDynamicDetailInvokeItem(dynamicid), 0,
                new HttpRequestHandle.IRequestResultListener() {
                    @Override
                    public void onResult(Object data, boolean isCache, String msg) {
                        GetDynamicDetailInvokeItem.GetDynamicDetailInvokeItemResult r = data == null ? null
                                : ((GetDynamicDetailInvokeItem) data).getOutPut();
                        if (r != null) {
                            listener.onGetDynamicListResult(r.status, r.msg, r.dynamics);
                        } else {
                            listener.onGetDynamicListResult(-1, msg, null);
                        }
                    }
                });
    }

    /**
     * Reads the output through BaseHttpInvokeItem.getOutput, so an item passed here only needs a
     * status and msg in its result; items with richer results use their own callbacks above.
     */
    private void request(BaseHttpInvokeItem item, final IDynamicResult listener) {
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object data, boolean isCache, String msg) {
                // The cast is to the base type, so this line serves every item handed to request.
                HttpInvokeResult r = data == null ? null : ((BaseHttpInvokeItem) data).getOutput();
                if (r != null) {
                    listener.onDynamicResult(r.status, r.msg);
                } else {
                    listener.onDynamicResult(-1, msg);
                }
            }
        });
    }
}
