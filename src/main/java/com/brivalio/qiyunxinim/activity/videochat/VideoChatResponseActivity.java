/*
 * Full-screen incoming video call screen: it shows the caller from the QyxMsg passed as the
 * "message" extra, loops a ringtone from assets, and offers refuse or answer. Refusing sends a
 * refusal notice to the caller, stamps the stored call with result 3, marks it read, broadcasts
 * ACTION_REFUSE_VIDEO_CHAT for other screens, stops the ring and closes. Answering hands the call
 * to ChatMsgManage.connectToRoom1 and closes. After the first resume, a receiver for
 * ACTION_CANCEL_CALL_VIDEO_CHAT closes the screen on that broadcast; onDestroy releases the player
 * and the receiver.
 */
package com.brivalio.qiyunxinim.activity.videochat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.manage.ChatMsgManage;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRefuseVideoChatModel;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatResponseActivity extends BaseActivity {

    /**
     * The incoming call; when null, the views stay empty, refuse only stops the ring and closes,
     * and answer closes without connecting.
     */
    private QyxMsg mQyxMsg = null;
    private RoundImageView call_avatar_iv;
    private TextView call_name_tv;
    private ImageView refuse_iv;
    private ImageView answer_iv;
    private ChatMsgManage messageListHelper = null;
    private TalkMsgManager mTalkMsgManager = new TalkMsgManager();
    private CancelCallBroadcastReceiver mCancelCallBroadcastReceiver = null;
    /**
     * Created lazily in playSound and released in onDestroy, after which it is null again.
     */
    private MediaPlayer BackgroundMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as the call screen is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_chat_response_layout);
        // getExtras() expects the intent to carry extras; VideoChatOffLineMsgManager puts the call
        // under "message".
        mQyxMsg = getIntent().getExtras().getParcelable("message");
        initView();
        initListener();
        // initData fills views that initView looks up, so initView must run first.
        initData();
        // 播放声音
        playSound("phonering.mp3", true);
    }

    @Override
    protected void initView() {
        messageListHelper = new ChatMsgManage(this);
        call_avatar_iv = (RoundImageView) findViewById(R.id.call_avatar_iv);
        call_name_tv = (TextView) findViewById(R.id.call_name_tv);
        refuse_iv = (ImageView) findViewById(R.id.refuse_iv);
        answer_iv = (ImageView) findViewById(R.id.answer_iv);
    }

    @Override
    protected void initListener() {
        refuse_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseVideoChat();
            }
        });

        answer_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering does not stop the ring here; the player is released in onDestroy once
                // finish takes effect.
                answerVideoChat();
                finish();
            }
        });
    }

    private void initData() {
        if (mQyxMsg != null) {
            // The avatar URL is built from the caller's customer id.
            call_avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal("" + mQyxMsg.from_cust_id, 1));
            call_name_tv.setText(mQyxMsg.from_cust_name);
        }
    }

    // 拒绝视频聊天
    private void refuseVideoChat() {
        if (mQyxMsg != null) {
            QyxMsg qyxMsg = new QyxMsg();
            // From and to are swapped relative to the incoming call, so the reply goes from the
            // callee back to the caller.
            qyxMsg.from_cust_id = mQyxMsg.to_cust_id;
            qyxMsg.from_cust_name = QYXApplication.config.getUserName();
            qyxMsg.to_cust_id = mQyxMsg.from_cust_id;
            // Type 35 marks this reply as a refusal, while the busy reply in
            // VideoChatOffLineMsgManager uses 36.
            qyxMsg.msg_content_type = 35;
            qyxMsg.msg_type = "3";
            qyxMsg.send_status = "";
            qyxMsg.content = mQyxMsg.msg_no;
            qyxMsg.msg_no = qyxMsg.getMsgNo("" + qyxMsg.from_cust_id, "" + qyxMsg.to_cust_id, "" + qyxMsg.sessionModel.getSessionId());
            // 发送拒绝通知
            MsgRefuseVideoChatModel chatModel = new MsgRefuseVideoChatModel();
            // The notice carries the refused call's msg_no so the caller can match it to its
            // outgoing call.
            chatModel.setRefuseVideoChatMsgNo(mQyxMsg.msg_no);
            SessionModel sessionModel = new SessionModel();
            // Addressed as a type 1 session keyed by the caller's id, the same way as the busy
            // notice.
            sessionModel.setSessionId(mQyxMsg.from_cust_id);
            sessionModel.setSessionType(1);
            chatModel.setToCustName(mQyxMsg.from_cust_name);
            chatModel.setFromCustName(QYXApplication.getCustName());
            QYXApplication.getInstance().sendMessage(chatModel, sessionModel, null);


            // 更改本地记录
            if (!TextUtils.isEmpty(mQyxMsg.content_json)) {
                try {
                    JSONObject json = new JSONObject(mQyxMsg.content_json);
                    if (json.has("video_chat_result")) {
                        json.remove("video_chat_result");
                    }
                    // 3 marks the stored call as refused and replaces any earlier result.
                    json.put("video_chat_result", 3);
                    mTalkMsgManager.updateFieldMsgByMsgNo("content_json", json.toString(), mQyxMsg.msg_no);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 通知其他地方的界面
            Intent intent = new Intent(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT);
            // Listeners get the refused call's msg_no so they can find the matching entry.
            intent.putExtra("msg_no", mQyxMsg.msg_no);
            sendBroadcast(intent);

            //视频语音消息直接标记已读
            mTalkMsgManager.updateFieldMsgByMsgNo("have_read", "1", mQyxMsg.msg_no);
        }
        // The ring is paused only if it is playing; the player itself is released in onDestroy
        // after finish.
        if (BackgroundMediaPlayer != null) {
            if (BackgroundMediaPlayer.isPlaying()) {
                BackgroundMediaPlayer.pause();
            }
        }

        finish();
    }

    // 接受视频聊天
    private void answerVideoChat() {
        if (mQyxMsg != null) {
            // The call is passed to connectToRoom1 with false and 0 as they stand.
            messageListHelper.connectToRoom1(mQyxMsg, false, 0);
        }
    }

    private void playSound(String filename, boolean isLoop) {
        // One player is reused; stop and reset return it to the idle state so a new data source
        // can be set even if it was already playing.
        if (BackgroundMediaPlayer == null) {
            BackgroundMediaPlayer = new MediaPlayer();
        }
        if (BackgroundMediaPlayer != null) {
            BackgroundMediaPlayer.stop();
            BackgroundMediaPlayer.reset();
            BackgroundMediaPlayer.setLooping(isLoop);
            //assets文件
            AssetManager am = getAssets();
            // try-with-resources closes the asset descriptor after prepare, once the player has
            // taken its source; openFd needs the asset to be stored uncompressed.
            try (AssetFileDescriptor afd = am.openFd(filename)) {
                BackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                BackgroundMediaPlayer.prepare();
                // With isLoop true, the ring repeats until it is paused or released.
                BackgroundMediaPlayer.start();

            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and the screen works without
                // sound.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered once, on the first resume, and kept until onDestroy, so
        // coming back from the background does not register a second one.
        if (mCancelCallBroadcastReceiver == null) {

            mCancelCallBroadcastReceiver = new CancelCallBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT);
            QYXApplication.registerAppReceiver(this, mCancelCallBroadcastReceiver, mIntentFilter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        if (BackgroundMediaPlayer != null) {
            BackgroundMediaPlayer.release();
            BackgroundMediaPlayer = null;
        }
        if (mCancelCallBroadcastReceiver != null) {
            // Unregisters only when a receiver was created; a screen destroyed before its first
            // resume skips this.
            unregisterReceiver(mCancelCallBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 取消呼叫广播接收
     */
    private class CancelCallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits delivery to this
            // action.
            if (intent.getAction().equals(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT)) {
                finish();
            }
        }
    }

}
