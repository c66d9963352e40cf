/*
 * Handles incoming push messages on the device side: it reacts to screen state, routes video-call
 * requests, tells whether a message belongs to the chat on screen, posts system notifications, and
 * applies the side effects of withdrawn messages, removed friends, feed activity, avatar changes
 * and mentions. The public methods never call one another; a caller picks the one that fits a
 * message and passes the QyxMsg. The constructor builds the three database managers that the
 * withdraw, notification and mention handlers share. Results leave the class as activity starts,
 * broadcasts, notifications and database writes, while counters and settings live in
 * QYXApplication statics and its config.
 */
package com.brivalio.qiyunxinim.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.h5.R;
import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.LockScreenMsgActivity;
import com.brivalio.qiyunxinim.activity.MainActivity;
import com.brivalio.qiyunxinim.activity.videochat.CallActivity;
import com.brivalio.qiyunxinim.activity.videochat.VideoChatOffLineMsgManager;
import com.brivalio.qiyunxinim.activity.videochat.VideoChatResponseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.brivalio.qiyunxinim.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiverHandle{
    /**
     * Context given by the caller; used to start the call-response activity, build notifications
     * and read string resources, while other steps use the application context instead.
     */
    private Context mContext;
    /**
     * Receives the incoming call message when a call screen is already on top, instead of opening
     * a second response screen.
     */
    private VideoChatOffLineMsgManager mVideoChatOffLineMsgManager;
    /**
     * Session-list store; withdraw and mention handling rewrite single fields of a session row,
     * keyed by session id and type.
     */
    private TopListMsgManager topListMsgManager = null;
    /**
     * Message store used on withdraw to delete the original message and insert the notice that
     * replaces it.
     */
    private TalkMsgManager talkMsgManager = null;
    /**
     * Group store read only to check whether a group chat is muted before notifying.
     */
    private GroupTalkDbManager groupTalkDbManager = null;

    public PushMsgReceiverHandle(Context context, VideoChatOffLineMsgManager chatOffLineMsgManager) {
        this.mContext = context;
        mVideoChatOffLineMsgManager = chatOffLineMsgManager;
        groupTalkDbManager = new GroupTalkDbManager();
        talkMsgManager = new TalkMsgManager();
        topListMsgManager = new TopListMsgManager();
    }


    /**
     * 屏幕关闭时弹出锁屏消息界面，处于锁屏界面时广播新消息
     */
    public void checkPhoneStatus(final QyxMsg message) {
        // Content type 34 skips both the lock-screen activity and the broadcast below.
        if (message.msg_content_type == 34) {
            // 此类消息不弹出锁屏界面
            return;
        }
        boolean isScreenOn = false;
        PowerManager pm = (PowerManager) QYXApplication.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            Intent mIntent = new Intent(QYXApplication.getAppContext(), LockScreenMsgActivity.class);
            mIntent.putExtra("message", message);
            // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
            // activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            QYXApplication.getAppContext().startActivity(mIntent);
        }
        // Runs whether or not the screen was off, so one message can both start the lock-screen
        // activity and be broadcast to it.
        if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_LOCKE_SCREEN) {
            // The action is the package name plus a fixed suffix, so a receiver must build the
            // same string to get the message.
            Intent intent2 = new Intent(QYXApplication.getInstance().getAppPackageName() + ".new.msg.show.activity_ACTION");
            intent2.putExtra("message", message);
            QYXApplication.getAppContext().sendBroadcast(intent2);
        }
    }

    /**
     * Routes an incoming video-call message: when a call screen is on top it is answered through
     * the offline message manager; otherwise the response screen opens with the message.
     */
    public void answerVideoChat(QyxMsg message) {
        ActivityManager activityManager = (ActivityManager) QYXApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is inspected. An empty list means no call screen is on top.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = (tasks == null || tasks.isEmpty()) ? null : tasks.get(0);
        ComponentName cn = info == null ? null : info.topActivity;
        // Exact class-name match, so only these two activities count as an ongoing call.
        if (cn != null && (cn.getClassName().equals(CallActivity.class.getName())
                || cn.getClassName().equals(VideoChatResponseActivity.class.getName()))) {//正在通话
            mVideoChatOffLineMsgManager.replyVideoChatMsg(message);
        } else {
            Intent intent = new Intent(mContext, VideoChatResponseActivity.class);
            intent.putExtra("message", message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    /**
     * Returns true when the message belongs to the chat ShareData reports as open; ids are
     * compared as strings, so a null current chat id always gives false.
     */
    public boolean isCurrentChat(QyxMsg reciveMsg) {
        boolean result = true;
        // Session type 2 compares the session id; every other type compares the peer's customer
        // id.
        if (reciveMsg.sessionModel.getSessionType() == 2) {
            if (!("" + reciveMsg.sessionModel.getSessionId()).equals(ShareData.getInstance().getChatId())) {
                result = false;
            }
        } else {
            String current_chat_id = ShareData.getInstance().getChatId();
            long to_cust_id = reciveMsg.to_cust_id;
            // The peer is the other side of the exchange: with own id 100, a message from 100 to
            // 200 gives peer 200, and one from 300 to 100 gives peer 300; with current chat "200"
            // only the first returns true.
            if (("" + reciveMsg.from_cust_id).equals(QYXApplication.getCustId())) {
                to_cust_id = reciveMsg.to_cust_id;
            } else {
                to_cust_id = reciveMsg.from_cust_id;
            }
            if (!("" + to_cust_id).equals(current_chat_id)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 显示通知栏消息
     */
    public void showNotification(String chat_id, int num, String from_cust_name, String content,
                                 QyxMsg message, int info_id, int module_id) {
        // notification_sum is an app-wide running total, so the count shown is the sum of every
        // num passed so far, not this chat's count: two calls with num 1 show 2.
        QYXApplication.notification_sum += num;
        int notify_num = QYXApplication.notification_sum;
        // A 45-character text becomes its first 30 characters plus "...".
        if (content.length() > 30) {
            content = content.substring(0, 30) + "...";
        }
        // The sender prefix is added after trimming, so it never counts toward the 30 characters.
        if (!TextUtils.isEmpty(from_cust_name)) {
            content = from_cust_name + " : " + content;
        }
        // The ticker is the unread_msg_tip pattern with notify_num as argument 0.
        showSysNotification(chat_id, QYXApplication.getInstance().getAppPackageName() + ".activity.MainActivity", 0, mContext,
                mContext.getResources().getString(R.string.app_name),
                MessageFormat.format(mContext.getResources().getString(com.sict.heshiuniversity.R.string.unread_msg_tip), notify_num), content,
                System.currentTimeMillis(), message, info_id, module_id);

    }

    /**
     * 显示Notification
     *
     * @param ticker      Notification的代理文本，尤其在收到信息，它显示在status bar的消息；
     * @param when        执行时间
     */
    @SuppressLint("InlinedApi")
    private void showSysNotification(String chat_id, String activityName, int intentType, Context context,
                                     String contentTitle, String ticker, String contentText, long when, QyxMsg message,
                                     int info_id, int module_id) {
        // A launcher-style intent (MAIN plus LAUNCHER, with NEW_TASK and RESET_TASK_IF_NEEDED) to
        // MainActivity; the extras tell it the app was opened from a notification and for what
        // kind of message.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("notification", true);
        intent.putExtra("category", message.msg_content_type);
        intent.putExtra("msg_type", message.msg_type);
        intent.putExtra("info_id", info_id);
        intent.putExtra("module_id", module_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // request_code is both the PendingIntent request code and the notification id: 1 for type
        // 11, 2 for type 8, 0 otherwise. With FLAG_UPDATE_CURRENT and the same id, a newer
        // notification in a slot replaces the older one and its extras.
        int request_code = 0;

        // 不同消息类型使用不同的 Notification
        if (message.msg_content_type == 11) {
            request_code = 1;
        } else if (message.msg_content_type == 8) {
            request_code = 2;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Decoded on every call and recycled at the end of this method.
        Bitmap bitmap = BitmapFactory.decodeResource(QYXApplication.getAppContext()
                .getResources(), com.sict.heshiuniversity.R.drawable.icon_app_logo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.sict.heshiuniversity.R.drawable.ic_notification)
                .setLargeIcon(bitmap)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .setOngoing(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //优先系统设置
        int is_sound = QYXApplication.config.getMsgVoice();
        int is_shock = QYXApplication.config.getMsgShake();
        int new_msg_notice = QYXApplication.config.getMsgNotice();
        // The session type tells a single chat from a group (chat_id is the peer id in a single
        // chat). Muting a friend silences sound, shake and the notice. Muting a group only
        // suppresses the notice.
        if (message.sessionModel.getSessionType() != 2) { //单聊
            FriendEntity entity = FriendDB.getFriend(message.from_cust_id + "");
            if (entity != null && entity.is_remind == 1) {
                is_sound = is_shock = new_msg_notice = 0;
            }
        } else { //群聊
            // Long.valueOf throws NumberFormatException if chat_id is not numeric. A group not stored
            // yet counts as not muted.
            GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chat_id).longValue());
            if (groupTalk != null && groupTalk.is_remind == 1) {
                new_msg_notice = 0;
            }
        }

        // Values are compared against 1 and 0; anything else counts as neither on nor off.
        if (is_sound == 1) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);//声音
        }

        boolean is_at = false;
        // A mention is any content containing "@" followed by the user's name; it forces vibration
        // and the notice even when the chat is muted.
        if (message.content.indexOf("@" + QYXApplication.config.getUserName()) != -1) {
            is_at = true;
        }

        long[] vibreate = new long[2];
        vibreate[0] = 500;  //为 OFF 的持续时间
        vibreate[1] = 500;  //为 ON 的持续时间
        // Each setDefaults call replaces earlier defaults, so the last matching block wins.
        // Traces: sound 1, shake 0 gives sound and lights; sound 0, shake 1 gives vibration and
        // lights; both 1 gives vibration, sound and lights; a mention with both 0 passes all three
        // blocks and ends with vibration and lights, no sound.
        if (is_shock == 1 || is_at) {
            builder.setVibrate(vibreate);//震动
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        if ((is_shock == 1 && is_sound == 1) || is_at) {
            builder.setVibrate(vibreate);//震动
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        if (is_shock == 0 && is_sound == 0) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        // With the notice off and no mention, the built notification is discarded and nothing is
        // shown.
        if (new_msg_notice == 1 || is_at) {
            Notification notify = builder.getNotification();
            // Assignment replaces all flags the builder set, leaving FLAG_AUTO_CANCEL as the only
            // one.
            notify.flags = Notification.FLAG_AUTO_CANCEL;//点击通知栏自动取消
            mNotificationManager.notify(request_code, notify);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Replaces a withdrawn message: updates the session row, deletes the original by its msgno,
     * inserts a notice message and broadcasts. Nothing happens for a group session whose sender is
     * the current user; Long.valueOf throws NumberFormatException if the current customer id is
     * not numeric.
     */
    public void receiveWithdrawMsg(QyxMsg message) {
        // 会话类型为2且发送者是自己时不处理
        if (!(message.sessionModel.getSessionType() == 2
                && message.from_cust_id == Long.valueOf(QYXApplication.getCustId()))) {
            // MessageFormat treats a single quote as a quote character, so the doubled quotes
            // print one literal quote on each side of the name: 'Ann'.
            String content = MessageFormat.format(mContext.getString(
                    com.sict.heshiuniversity.R.string.withdraw_one_msg), "''" + message.from_cust_name + "''");
            // 更新会话列表显示的内容
            topListMsgManager.updateTopMsgByField(message.sessionModel.getSessionId(), message.sessionModel.getSessionType(),
                    "content", content);
            // Three separate updates on the same row, keyed by session id and type.
            topListMsgManager.updateTopMsgByField(message.sessionModel.getSessionId(), message.sessionModel.getSessionType(),
                    "category", "1");
            topListMsgManager.updateTopMsgByField(message.sessionModel.getSessionId(), message.sessionModel.getSessionType(),
                    "from_cust_name", "");
            // 删除原来的消息
            String msg_no = "";
            // msg_no stays empty when content_json is empty, cannot be parsed or lacks "msgno";
            // then nothing is deleted and the broadcast carries an empty string.
            if (!TextUtils.isEmpty(message.content_json)) {
                try {
                    JSONObject jsonObject = new JSONObject(message.content_json);
                    if (jsonObject != null && jsonObject.has("msgno")) {
                        msg_no = jsonObject.optString("msgno");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(msg_no)) {
                talkMsgManager.deleteMsgByMsgNo(msg_no);
            }

            // 插入一条撤回消息
            QyxMsg qyxMsg = new QyxMsg();
            qyxMsg.sessionModel = message.sessionModel;
            qyxMsg.msg_content_type = 0;
            qyxMsg.content = content;
            qyxMsg.to_cust_id = Long.valueOf(QYXApplication.getCustId());
            qyxMsg.from_cust_id = message.sessionModel.getSessionId();
            qyxMsg.msg_no = qyxMsg.getMsgNo("" + qyxMsg.from_cust_id, "" + qyxMsg.to_cust_id, "" + qyxMsg.sessionModel.getSessionId());
            talkMsgManager.insertMsg(qyxMsg);
            // Carries the original msg_no so open screens can drop that message.
            Intent intent = new Intent(BroadcastAction.ACTION_WITHDRAW_MSG);
            intent.putExtra("msg_no", msg_no);
            QYXApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public void receiveDeleteFriend(QyxMsg message) {
        // Removes the local record keyed by the sender id; the broadcast carries no extras, so
        // receivers must reload.
        FriendDB.deleteFriend("" + message.from_cust_id);
        Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    public void receiveDynamicNewReply(QyxMsg message) {
        // Remembers the last replier and raises the stored unread count by one for each reply.
        QYXApplication.config.setDynamicUnreadMsgCustId("" + message.from_cust_id);
        int unread_count = QYXApplication.config.getDynamicUnreadMsgCount();
        QYXApplication.config.setDynamicUnreadMsgCount(unread_count + 1);
        Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    public void receiveDynamicNewPublish(QyxMsg message) {
        // Records only the publisher; the unread count is left as it is, but the same broadcast
        // goes out.
        QYXApplication.config.setDynamicLastSendCustId("" + message.from_cust_id);
        Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
        QYXApplication.getAppContext().sendBroadcast(intent);
    }

    public void receivePhotoUpdate(QyxMsg message, int msgContentType) {
        // Content type 26 selects avatar variant 2, any other type variant 1; both sizes are
        // cleared from the cache so the next load fetches them again.
        int packetType = 1;
        if (msgContentType == 26) {
            packetType = 2;
        }
        String small = APIConfiguration.getAvatarUrlNormal("" + message.from_cust_id, packetType);
        String big = APIConfiguration.getAvatarUrlBig("" + message.from_cust_id, packetType);
        HttpStreamCache.getInstance().ClearCacheBitmap(small);
        HttpStreamCache.getInstance().ClearCacheBitmap(big);
        Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_AVATAR);
        QYXApplication.getAppContext().sendBroadcast(intent);
        // The view is neither attached nor kept; only its SetUrl call with the small avatar URL
        // has an effect.
        RoundImageView imageView = new RoundImageView(mContext);
        imageView.SetUrl(small);
    }

    public void receivedAtMsg(QyxMsg message) {
        long chat_id;
        // Single chats (type 1) are keyed by the sender id; any other type uses the session id.
        // The row's is_at field is set to "1".
        if (message.sessionModel.getSessionType() == 1) {
            chat_id = message.from_cust_id;
        } else {
            chat_id = message.sessionModel.getSessionId();
        }
        topListMsgManager.updateTopMsgByField(chat_id, message.sessionModel.getSessionType(), "is_at", "1");
    }
}
