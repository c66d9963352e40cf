/*
 * sendMsg takes one of three paths. If the model asks for the friend check, a one-to-one message
 * to someone missing from FriendDB is only stored locally with status "n" and reported as result
 * 1. A message with no attachment, or with one already uploaded, goes straight to
 * QYXApplication.sendMessage. Otherwise a local row is stored and reported at once, the file is
 * uploaded, and on success the message is handed to sendMessage, with SendCallBack linking the
 * reply back to the local message.
 */
package com.brivalio.qiyunxinim.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.entities.SendFileResult;
import com.brivalio.qiyunxinim.invokeitems.talk.OnAttachedListener;
import com.brivalio.qiyunxinim.invokeitems.talk.UploadMessageAttachment;
import com.brivalio.qiyunxinim.service.PushService;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.AttachmentModel;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.qiyunxin.android.http.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 发一条消息：单聊对方不是好友时不发（结果 1、状态 "n"）；带未上传附件的先存一行、上传
 * （Chat/Chat/sendFile）再交给推送服务；回调都在主线程。
 */
public class SendMsgHandle {

    public interface ISendMsgCallBack {
        void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg);
    }

    public interface IUploadAttachFaild {
        void onUploadFailed(String msg_no);
    }

    /**
     * Bound to the main looper, so runnables posted from other threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void sendMsg(final BaseContentModel model, final SessionModel session,
                               final ISendMsgCallBack callBack, final IUploadAttachFaild uploadFaild) {
        if (model.isCheckFriendRelation() && session.getSessionType() == 1
                && FriendDB.getFriend("" + session.getSessionId()) == null) {
            result(callBack, 1, localMsg(model, session, "n"));
            return;
        }
        final AttachmentModel attach = model.getAttachmentModel();
        // A non-empty fileId means the file is already on the server, so no upload is needed.
        if (attach == null || !TextUtils.isEmpty(attach.getFileId())) {
            QYXApplication.getInstance().sendMessage(model, session, new SendCallBack(callBack, null));
            return;
        }
        // 行先出现（发送中），上传成功后由推送服务发出，失败时按 msg_no 标为失败
        final QyxMsg local = localMsg(model, session, "");
        // Result 0 is reported before the upload starts so that the caller can show the row at
        // once.
        result(callBack, 0, local);
        String path = attach.getFileLocalPath();
        byte[] data;
        try {
            // The whole file is read into memory before the upload; an unreadable file marks the
            // row as failed without sending any request.
            data = Utils.getBytesFromFile(new File(path));
        } catch (IOException e) {
            uploadFailed(local, uploadFaild);
            return;
        }
        // The extension is the text after the last dot: "photo.jpg" gives "jpg", and a path with
        // no dot is passed whole, because lastIndexOf returns -1.
        new UploadMessageAttachment(data, path.substring(path.lastIndexOf('.') + 1), QYXApplication.getAppContext(),
                new OnAttachedListener() {
                    @Override
                    public void onAttached(SendFileResult sendResult, boolean isFailed) {
                        // A reply without a fileId counts as a failure, the same as isFailed.
                        if (isFailed || TextUtils.isEmpty(sendResult.getFileId())) {
                            uploadFailed(local, uploadFaild);
                            return;
                        }
                        attach.setFileId(sendResult.getFileId());
                        attach.setFileHash(sendResult.getFileHash());
                        // The pre-upload row is deleted before the message is handed on;
                        // SendCallBack then moves the msg_no and _id it receives onto local.
                        // Passing a null callBack means the caller gets no second result, since it
                        // already had result 0.
                        new TalkMsgManager().deleteMsgByMsgNo(local.msg_no);
                        QYXApplication.getInstance().sendMessage(model, session, new SendCallBack(null, local));
                    }
                });
    }

    /** 本地存一条自己发的消息，与推送服务所存的同样构成 */
    private static QyxMsg localMsg(BaseContentModel model, SessionModel session, String sendStatus) {
        QyxMsg msg = PushService.outgoingMsg(model, session, QYXApplication.getCustId());
        msg.to_cust_name = model.getToCustName();
        msg.send_status = sendStatus;
        new TalkMsgManager().insertMsg(msg);
        return msg;
    }

    private static void uploadFailed(final QyxMsg local, final IUploadAttachFaild uploadFaild) {
        // The database update runs on the calling thread; only the listener call moves to the main
        // thread, and a null listener is allowed.
        new TalkMsgManager().updateFieldMsgByMsgNo("send_status", "n", local.msg_no);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (uploadFaild != null) {
                    uploadFaild.onUploadFailed(local.msg_no);
                }
            }
        });
    }

    private static void result(final ISendMsgCallBack callBack, final int sendMsgResult, final QyxMsg msg) {
        if (callBack != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onSendMsgResult(sendMsgResult, msg);
                }
            });
        }
    }

    private static void onMain(Runnable r) {
        // On the main thread the runnable runs before onMain returns; from any other thread it is
        // queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * 推送服务的回调。local 为已显示的附件消息时不再回调，只让它换用推送服务的 msg_no，
     * 之后的发送状态广播才能找到这一行。
     */
    private static class SendCallBack extends SendMsgCallBack.Stub {
        private final ISendMsgCallBack callBack;
        private final QyxMsg local;

        SendCallBack(ISendMsgCallBack callBack, QyxMsg local) {
            this.callBack = callBack;
            this.local = local;
        }

        @Override
        public void onSendMsgResult(int sendMsgResult, final QyxMsg msg) {
            if (local == null) {
                result(callBack, sendMsgResult, msg);
                return;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    // These fields are set on the main thread, the same thread on which the caller
                    // received local.
                    local._id = msg._id;
                    local.msg_no = msg.msg_no;
                }
            });
        }
    }
}
