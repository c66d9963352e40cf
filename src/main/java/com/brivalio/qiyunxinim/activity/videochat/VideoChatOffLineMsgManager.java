/*
 * Queues incoming video-call messages and resolves the queue in one pass. checkOnLineVideoChatMsg
 * opens the answer screen for the earliest queued call and answers each other queued call as busy
 * through replyVideoChatMsg. The list is the only shared state: callers add with
 * addOffLineVideoChatMsg and may drop a call by its msg_no before the check, and the check leaves
 * the list empty. Each busy reply rewrites the stored record of that call and sends a type 36
 * notice back to its caller.
 */
package com.brivalio.qiyunxinim.activity.videochat;

import android.content.Intent;
import android.text.TextUtils;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.QYXApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatOffLineMsgManager {
    private TalkMsgManager mTalkMsgManager = new TalkMsgManager();
    /**
     * Calls are kept in arrival order; index 0 is the one that gets the answer screen.
     */
    private ArrayList<QyxMsg> offLineVideoChatMsgList = null;

    public VideoChatOffLineMsgManager() {
        offLineVideoChatMsgList = new ArrayList<>();
    }

    /**
     * 添加视频聊天离线消息
     */
    public void addOffLineVideoChatMsg(QyxMsg mQyxMsg) {
        // Duplicates are not checked, so the same call added twice is queued twice.
        if (offLineVideoChatMsgList != null) {
            offLineVideoChatMsgList.add(mQyxMsg);
        }
    }

    /**
     * 删除视频聊天离线消息
     */
    public void removeOffLineVideoChatMsg(String msg_no) {
        // A null or empty id is a no-op.
        if (TextUtils.isEmpty(msg_no) || offLineVideoChatMsgList == null) {
            return;
        }
        int size = offLineVideoChatMsgList.size();
        for (int i = 0; i < size; i++) {
            // Only the first entry with a matching msg_no is removed; the break also stops the
            // loop before it reads past the shortened list, since size was taken before the
            // removal.
            if (offLineVideoChatMsgList.get(i).msg_no.equals(msg_no)) {
                offLineVideoChatMsgList.remove(i);
                break;
            }
        }
    }

    /**
     * 展示视频聊天界面,拒绝其它
     */
    public void checkOnLineVideoChatMsg() {
        if (offLineVideoChatMsgList != null) {
            if (offLineVideoChatMsgList.size() > 0) {
                // The activity is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is needed for startActivity to be allowed.
                Intent mIntent = new Intent(QYXApplication.getAppContext(), VideoChatResponseActivity.class);
                mIntent.putExtra("message", offLineVideoChatMsgList.get(0));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                QYXApplication.getAppContext().startActivity(mIntent);
                // Removing the shown call first means the loop below reaches only the remaining
                // calls; with three queued, the first is shown and the other two get busy replies.
                offLineVideoChatMsgList.remove(0);
                if (offLineVideoChatMsgList.size() > 0) {
                    int size = offLineVideoChatMsgList.size();
                    for (int i = 0; i < size; i++) {
                        replyVideoChatMsg(offLineVideoChatMsgList.get(i));
                    }
                    // The list is cleared after the loop rather than inside it, so indexes stay
                    // stable while iterating.
                    offLineVideoChatMsgList.clear();
                }
            }
        }
    }


    /**
     * 回复视频聊天消息
     */
    public void replyVideoChatMsg(QyxMsg mQyxMsg) {
        // Works in two steps: it marks the stored copy of the incoming call as busy, then notifies
        // the caller.
        String content_json = mQyxMsg.content_json;
        if (!TextUtils.isEmpty(content_json)) {
            try {
                // Malformed content_json is only logged; the busy notice below is still sent.
                JSONObject jsonObject = new JSONObject(content_json);
                //{"video_chat_result":3} // 3为拒绝 4为对方正忙中
                if (jsonObject.has("video_chat_result")) {
                    jsonObject.remove("video_chat_result");
                }
                // Writing 4 replaces any earlier result, so a call stored as refused becomes busy.
                jsonObject.put("video_chat_result", 4);
                // The update is keyed by the incoming call's msg_no, so the chat history shows
                // this call as busy.
                mTalkMsgManager.updateFieldMsgByMsgNo("content_json", jsonObject.toString(), mQyxMsg.msg_no);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        QyxMsg msg = new QyxMsg();
        msg.msg_content_type = 36;
        msg.from_cust_id = mQyxMsg.to_cust_id;
        msg.from_cust_name = QYXApplication.config.getUserName();
        msg.to_cust_id = mQyxMsg.from_cust_id;
        msg.msg_type = "3";
        msg.content = mQyxMsg.msg_no;
        msg.sessionModel.setSessionId(0L);
        msg.msg_no = msg.getMsgNo("" + msg.from_cust_id, "" + msg.to_cust_id, "" + msg.sessionModel
                .getSessionId());
        // 发送忙线通知，content 为来电的 msg_no
        BaseContentModel busyModel = new BaseContentModel();
        busyModel.setType(36);
        busyModel.setContent(mQyxMsg.msg_no);
        SessionModel sessionModel = new SessionModel();
        // The session id is the caller's customer id with session type 1, which addresses the
        // notice back to the caller.
        sessionModel.setSessionId(mQyxMsg.from_cust_id);
        sessionModel.setSessionType(1);
        busyModel.setToCustName(mQyxMsg.from_cust_name);
        busyModel.setFromCustName(QYXApplication.getCustName());
        // The notice goes out through the application-wide sender; nothing here waits for or
        // checks the outcome.
        QYXApplication.getInstance().sendMessage(busyModel, sessionModel, null);
    }

}
