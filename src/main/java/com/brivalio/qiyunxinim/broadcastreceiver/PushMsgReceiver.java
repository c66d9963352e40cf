/*
 * Routes IM push broadcasts to chat screens, the local message store and system notifications.
 * onReceive dispatches on the intent action: pushed messages go to operRecvMsg when one arrives or
 * to operOffLineMsgs for a batch, while friend requests, expired login and offline video-call
 * bookkeeping are handled inline. operRecvMsg turns control and video-call messages into targeted
 * broadcasts or PushMsgReceiverHandle calls and passes the rest to showNotification.
 * showNotification forwards messages to an open chat, refreshes the conversation list, adds to the
 * unread count unless the session is muted, and raises a notification when the user is not already
 * looking at it.
 */
package com.brivalio.qiyunxinim.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.activity.SignInOnOtherDeviceDialog;
import com.brivalio.qiyunxinim.activity.videochat.VideoChatOffLineMsgManager;
import com.brivalio.qiyunxinim.chat.manage.ChatItemDataManager;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCancelCallVideoModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCradModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRefuseVideoChatModel;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver {
    /**
     * Stored on every onReceive and used by the helper methods for broadcasts and activity starts,
     * so those methods rely on onReceive having run first.
     */
    private Context mContext;
    /**
     * Rebuilt on each onReceive around the current context and video-call manager.
     */
    private PushMsgReceiverHandle mPushMsgReceiverHandle = null;
    /**
     * Created once per receiver instance; used only to rewrite content_json of stored messages by
     * message number.
     */
    private TalkMsgManager talkMsgManager = new TalkMsgManager();
    // 视频聊天
    private VideoChatOffLineMsgManager mVideoChatOffLineMsgManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Replaced on every broadcast before the handle is built, so the handle and the branches
        // below share the same instance.
        mVideoChatOffLineMsgManager = new VideoChatOffLineMsgManager();
        mPushMsgReceiverHandle = new PushMsgReceiverHandle(mContext, mVideoChatOffLineMsgManager);
        if (intent.getAction().equals(BroadcastAction.ACTION_PUSH_MSG_RECIVE)) {
            Bundle bundle = intent.getExtras();
            // A single message takes the per-type path; any other count goes to the batch path.
            ArrayList<QyxMsg> arrayList = bundle.getParcelableArrayList("message");
            if (arrayList.size() == 1) {
                // is_last_msg defaults to true when the sender leaves it out, so a lone message
                // can refresh the list and notify.
                operRecvMsg(arrayList.get(0), bundle.getBoolean("is_last_msg", true));
            } else {
                operOffLineMsgs(arrayList, bundle.getBoolean("is_last_msg", true));
            }
        } else if (intent.getAction().equals(BroadcastAction.ACTION_FRIENDS_REQUEST)) { // 好友请求
            QyxMsg mQyxMsg = (QyxMsg) intent.getExtras().getParcelable("message");
            if (mQyxMsg != null) {
                // Raised as a notification at once, without touching the unread count or any chat
                // screen.
                mPushMsgReceiverHandle.showNotification("" + mQyxMsg.sessionModel.getSessionId(), 1, mQyxMsg.from_cust_name, mQyxMsg.content, mQyxMsg, 0, 0);
            }
        } else if (intent.getAction().equals(BroadcastAction.ACTION_AUTH_EXPIRES)) {
            // The chat service is stopped before the dialog opens, and type 401 is passed to the
            // dialog as an extra.
            PushServiceConn.getInstance(mContext).stopChatService();
            Intent intentDialog = new Intent(mContext, SignInOnOtherDeviceDialog.class);
            intentDialog.putExtra("type", 401);
            intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非Activity上下文启动activity
            mContext.startActivity(intentDialog);
        } else if (intent.getAction().equals(BroadcastAction.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT)) {
            QyxMsg videoChatQyxMsg = (QyxMsg) intent.getExtras().getParcelable("message");
            mVideoChatOffLineMsgManager.addOffLineVideoChatMsg(videoChatQyxMsg);
        } else if (intent.getAction().equals(BroadcastAction.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT)) {
            String msg_no = intent.getStringExtra("msg_no");
            // Removal is keyed by the msg_no string extra.
            mVideoChatOffLineMsgManager.removeOffLineVideoChatMsg(msg_no);
        } else if (intent.getAction().equals(BroadcastAction.ACTION_CONN_STAUTS)) {
            // 查看有没有在线超时的视频chat的消息通知，通知聊天列表显示离线提示框
            mVideoChatOffLineMsgManager.checkOnLineVideoChatMsg();
        }
    }

    /**
     * 离线消息处理
     *
     * @param mList
     */
    private void operOffLineMsgs(ArrayList<QyxMsg> mList, boolean is_last_msg) {
        // Only the first message's session id decides: 0 sends every message through operRecvMsg,
        // each flagged as last, while any other id shows one notification for the whole batch.
        if (mList.get(0).sessionModel.getSessionId() == 0) { // 系统消息，逐条处理
            int len = mList.size();
            for (int i = 0; i < len; i++) {
                operRecvMsg(mList.get(i), true);
            }
        } else {
            // The list size goes into the unread count in one step, e.g. five offline messages
            // from one chat add 5.
            showNotification(mList, is_last_msg, mList.size());
        }
    }

    /**
     * 单个消息处理
     *
     * @param mQyxMsg
     * @param is_last_msg
     */
    public void operRecvMsg(QyxMsg mQyxMsg, boolean is_last_msg) {
        Log.e("mQyxMsg.msg_content_type", mQyxMsg.msg_type + "+++" + mQyxMsg.msg_content_type);
        // msg_type is compared as a string and checked before msg_content_type, so a type 7
        // message never reaches the content-type branches or a notification.
        if (mQyxMsg.msg_type.equals("7")) { // 异地登录，重新登录
            PushServiceConn.getInstance(mContext).stopChatService();
            Intent intent = new Intent(mContext, SignInOnOtherDeviceDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非Activity上下文启动activity
            mContext.startActivity(intent);
            return;
        } else if (mQyxMsg.msg_content_type == 34) { // 视频聊天
            // No return follows, so a video call invitation also goes on to showNotification
            // below.
            mPushMsgReceiverHandle.answerVideoChat(mQyxMsg);
        } else if (mQyxMsg.msg_content_type == 35
                || mQyxMsg.msg_content_type == 36) { // 拒绝视频、超时未未接听视频
            Intent intent = new Intent(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT);
            // msg_no is read from content before the type 35 branch may replace content, so the
            // broadcast carries the original value while the database update below uses the
            // replaced one.
            intent.putExtra("msg_no", mQyxMsg.content);
            if (mQyxMsg.msg_content_type == 36) {
                // Result code 6 for type 36 and 3 for type 35; the same pair is written into
                // content_json below.
                intent.putExtra("video_chat_result_type", 6);
            } else if (mQyxMsg.msg_content_type == 35) {
                intent.putExtra("video_chat_result_type", 3);
                MsgRefuseVideoChatModel refuseVideoChatModel = (MsgRefuseVideoChatModel) mQyxMsg.baseContentModel;
                if (refuseVideoChatModel != null) {
                    mQyxMsg.content = refuseVideoChatModel.getRefuseVideoChatMsgNo();
                }
            }
            mContext.sendBroadcast(intent);
            String content_json = mQyxMsg.content_json;
            if (!TextUtils.isEmpty(content_json)) {
                JSONObject jao;
                try {
                    jao = new JSONObject(content_json);
                    // Any earlier result is dropped and replaced with the code for this message.
                    if (jao.has("video_chat_result")) {
                        jao.remove("video_chat_result");
                    }
                    if (mQyxMsg.msg_content_type == 36) { // 超时
                        jao.put("video_chat_result", 6);
                    } else if (mQyxMsg.msg_content_type == 35) {
                        jao.put("video_chat_result", 3);
                    }
                    // Updates the stored message whose number equals content, which for type 35 is
                    // the refused call's number when the model is present.
                    talkMsgManager.updateFieldMsgByMsgNo("content_json", jao.toString(), mQyxMsg.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Refusal and timeout messages never produce a notification.
            return;
        } else if (mQyxMsg.msg_content_type == 37) {
            MsgCancelCallVideoModel mMsgCancelCallVideoModel = (MsgCancelCallVideoModel) mQyxMsg.baseContentModel;
            // When the cancel model is missing none of this runs and the message falls through to
            // showNotification like an ordinary one.
            if (mMsgCancelCallVideoModel != null) {
                Intent intent = new Intent(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT);
                intent.putExtra("msg_no", mMsgCancelCallVideoModel.getCancelCallVideoMsgNo());
                String content_json = mQyxMsg.content_json;
                if (!TextUtils.isEmpty(content_json)) {
                    JSONObject jao;
                    try {
                        jao = new JSONObject(content_json);
                        if (jao.has("video_chat_result")) {
                            jao.remove("video_chat_result");
                        }
                        // Code 4 marks the call as cancelled both in the database and in the
                        // content_json extra sent to listeners.
                        jao.put("video_chat_result", 4); // 取消呼叫视频
                        talkMsgManager.updateFieldMsgByMsgNo("content_json", jao.toString(), mMsgCancelCallVideoModel.getCancelCallVideoMsgNo());
                        intent.putExtra("content_json", jao.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent even when content_json is empty or unparsable, just without the
                // content_json extra.
                mContext.sendBroadcast(intent);
                return;
            }
        } else if (mQyxMsg.msg_content_type == 40) { // 我或好友有新的动态发布
            mPushMsgReceiverHandle.receiveDynamicNewPublish(mQyxMsg);
            return;
        } else if (mQyxMsg.msg_content_type == 41) { // 我有新的动态评论回复
            mPushMsgReceiverHandle.receiveDynamicNewReply(mQyxMsg);
            return;
        } else if (mQyxMsg.msg_content_type == 30) { // 好友删除消息
            mPushMsgReceiverHandle.receiveDeleteFriend(mQyxMsg);
            return;
        } else if (mQyxMsg.msg_content_type == 7) { // 撤回消息
            mPushMsgReceiverHandle.receiveWithdrawMsg(mQyxMsg);
            return;
        } else if (mQyxMsg.msg_content_type == 14
                || mQyxMsg.msg_content_type == 26) {
            // Types 14 and 26 share one handler, which gets the type as an argument.
            mPushMsgReceiverHandle.receivePhotoUpdate(mQyxMsg, mQyxMsg.msg_content_type);
            return;
        } else if (mQyxMsg.msg_content_type == 18) { // 刷新好友备注
            // Only a broadcast is sent; no name data is read here.
            QYXApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME));
            return;
        }
        // Any type not handled above becomes a one-item list, sharing the batch notification path
        // with size 1.
        ArrayList<QyxMsg> mList = new ArrayList<>();
        mList.add(mQyxMsg);
        showNotification(mList, is_last_msg, 1);
    }

    /**
     * 显示通知
     *
     * @param mList       消息数据
     * @param is_last_msg 是否是最后一条消息（有可能是多条，统一在最后一条来处理）
     * @param size        消息条数（离线消息会有多条）
     */
    private void showNotification(ArrayList<QyxMsg> mList, boolean is_last_msg, int size) {
        boolean is_read = false;
        // Marks the pinned conversation list for refresh on every incoming message.
        QYXApplication.IS_REFRESH_TOP_MSG = true;
        // Sender, session and type are read from the first message only; the rest of the list is
        // judged by it.
        if (("" + mList.get(0).from_cust_id).equals(QYXApplication.getCustId())) { // 自己发送的消息
            is_read = true;
        }
        // When the open chat matches, the whole list is broadcast so that chat screen can append
        // it.
        boolean is_cur_chat = mPushMsgReceiverHandle.isCurrentChat(mList.get(0));
        if (is_cur_chat) { // 在当前聊天窗口
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("message", mList);
            Intent intent = new Intent();
            intent.setAction(BroadcastAction.ACTION_MSG_RECIVE);
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent); // 显示到列表
        }
        // On the conversation list page the list refreshes only on the last message of a burst; on
        // other pages the flag defers the refresh.
        if (QYXApplication.PAGE.PAGE_TALK == ShareData.getInstance().getCurPage()) {
            if (is_last_msg) { // 最后一条消息，刷新置顶消息
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("message", mList);
                Intent intent = new Intent();
                intent.setAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent); // 显示到列表
            }
        } else { // 不在聊天列表页面
            QYXApplication.IS_REFRESH_TOP_MSG = true; // 刷新置顶消息
        }
        // Example: a stored 4 plus a batch of 3 from a non-muted friend gives 7, which is saved
        // and later sent with MSG_ACTION.
        int count = QYXApplication.config.getUnreadChatMsgCount();
        boolean is_add_total = true;
        // Session type 2 is a group, whose mute setting comes from the local group table by
        // session id; other sessions use the sender's friend record. is_remind 1 means muted, and
        // an unknown group or friend counts as not muted.
        if (mList.get(0).sessionModel.getSessionType() == 2) { // 群聊
            GroupTalkDbManager dbManager = new GroupTalkDbManager();
            GroupTalkEntity groupTalk = dbManager.queryGroupByGroupId(mList.get(0).sessionModel.getSessionId());
            if (groupTalk != null && groupTalk.is_remind == 1) { // 对该群是免扰
                is_add_total = false;
            }
        } else { // 单聊
            FriendEntity entity = FriendDB.getFriend("" + mList.get(0).from_cust_id);
            if (entity != null) {
                if (entity.is_remind == 1) { // 该好友是免扰
                    is_add_total = false;
                }
            }
        }
        if (is_add_total) { // 不是免扰
            count += size;
            QYXApplication.config.setUnreadChatMsgCount(count);
        }
        // The badge broadcast carries the total even when muting left it unchanged.
        if (!is_cur_chat && is_last_msg) { // 不在当前聊天页面
            Intent intent = new Intent(BroadcastAction.MSG_ACTION);
            intent.putExtra("count", count);
            intent.putExtra("info", "add");
            mContext.sendBroadcast(intent);
        }
        boolean is_notify = false; // 是否来通知信息
        boolean is_at = false; // 是否被@
        // A group message counts as a mention when its text contains @ plus the user's own name,
        // or when it is content type 22 from someone else; such messages also go to receivedAtMsg.
        if (mList.get(0).sessionModel.getSessionType() == 2 && // 群聊
                (mList.get(0).content.indexOf("@" + QYXApplication.getCustName()) != -1 ||
                        (mList.get(0).msg_content_type == 22 &&
                                mList.get(0).from_cust_id != Long.valueOf(QYXApplication.getCustId())))) {
            is_at = true;
            mPushMsgReceiverHandle.receivedAtMsg(mList.get(0));
        }
        // Notify only for messages from others, and only when the user is neither on the
        // conversation list page nor on the detail page of this same chat.
        if (!is_read && (!is_cur_chat ||
                QYXApplication.PAGE.PAGE_TALK_DETAIL != ShareData.getInstance().getCurPage()) &&
                QYXApplication.PAGE.PAGE_TALK != ShareData.getInstance().getCurPage()
                ) {
            is_notify = true;
        }
        // A mention bypasses those page checks, but both cases still wait for the last message of
        // a burst.
        if ((is_notify || is_at) && is_last_msg) { // 通知类型消息
            String msg = QYXApplication.GetMsgContentTypeName(mList.get(0).msg_content_type);
            // The friend's remark name is preferred over the sender's account name.
            String name = QYXApplication.config.getFriendsRemarkName("" + mList.get(0).from_cust_id);
            if (TextUtils.isEmpty(name)) {
                name = mList.get(0).from_cust_name;
            }
            // Types without a display name, and type 1, get text built from the system message
            // body.
            if (TextUtils.isEmpty(msg) || mList.get(0).msg_content_type == 1) { // 系统消息通知
                msg = ChatItemDataManager.getSystemContent(mList.get(0).content_json, mList.get(0).content);
            }
            // Card messages (type 31) get a formatted text of sender and card owner names when the
            // card model is present.
            if (mList.get(0).msg_content_type == 31) { // 名片消息
                MsgCradModel mMsgCradModel = (MsgCradModel) mList.get(0).baseContentModel;
                if (mMsgCradModel != null) {
                    msg = MessageFormat.format(QYXApplication.getAppContext().getResources().getString(R.string.crad_msg_notice), mList.get(0).from_cust_name, mMsgCradModel.getCustName());
                }
            }
            // Lock-screen handling runs only when that setting is 1.
            if (QYXApplication.config.getMsgLockScreen() == 1) {
                mPushMsgReceiverHandle.checkPhoneStatus(mList.get(0));
            }
            // The session id is passed as a string together with the first message.
            mPushMsgReceiverHandle.showNotification("" + mList.get(0).sessionModel.getSessionId(), 1, name, msg, mList.get(0), 0, 0);
        }
    }
}
