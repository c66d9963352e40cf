/*
 * Shows a chat conversation as list rows, picking one of forty row layouts per message, and
 * handles what rows trigger: voice playback, downloads, deletion, withdrawal, resending and friend
 * requests. getView maps a message to a view type, creates or reuses a holder stored as the row's
 * tag, fills the shared base fields, then the type-specific ones. Every change to the shared
 * _msgList ends in notifyDataSetChanged; synthetic rows with content type -1 (time header) and -2
 * (unread line) sit among real messages. Voice playback goes through the Player singleton, whose
 * completion callback walks playMediaList; downloads run on a worker thread and report through
 * myHandler.
 */
package com.brivalio.qiyunxinim.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h5.R;
import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.qiyunxin.android.http.listener.OnMediaPlayerListener;
import com.qiyunxin.android.http.media.Player;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.ContactsHandle;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.chat.SendMsgHandle;
import com.brivalio.qiyunxinim.chat.manage.ChatItemDataManager;
import com.brivalio.qiyunxinim.chat.manage.ChatItemViewHolder;
import com.brivalio.qiyunxinim.chat.manage.ChatItemViewManager;
import com.brivalio.qiyunxinim.chat.manage.ChatMsgManage;
import com.brivalio.qiyunxinim.chat.manage.ChatTypeManage;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgAudioModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRequestVideoChatModel;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.brivalio.qiyunxinim.invokeitems.talk.RevokeMsgInvokeItem;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends QiYunXinAdapter {
    /**
     * Used only by downloadMsg to fetch voice attachments; the constructor argument is passed
     * through as given.
     */
    private FileUtils fileUtils = new FileUtils("QiYunXin");
    /**
     * Held by reference, not copied, so every add and remove here changes the caller's list too.
     * Besides real messages it holds time-header rows (content type -1) and the unread-line row
     * (content type -2).
     */
    public ArrayList<QyxMsgView> _msgList;
    private ChatMsgManage mChatMsgManage = null;
    private ChatItemViewHolder mChatItemViewHolder
            = null;
    /**
     * Counts time-header rows: addMessage increments it and delMsg decrements it when it drops a
     * header. prependMessage, appendMessage and the withdraw paths leave it unchanged.
     */
    public int time_msg_count = 0;
    /**
     * Set to 1 by addUnreadMsgLineToTop; nothing here resets it except the constructor.
     */
    public int unread_msg_line = 0;
    /**
     * Row object (not a position) whose voice message was last started. Every stop, completion or
     * failure clears its is_playing flag so that row is drawn idle again.
     */
    public QyxMsgView last_palying_index;
    boolean bl = true;
    /**
     * Database access for message records: delete, insert, mark as read and store a downloaded
     * file path.
     */
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private EditText mEditText;
    private Context mContext;
    /**
     * One shared instance handed to the file-row binders for both received and sent files.
     */
    private SendFile mSendFile = null;
    /**
     * 1 shows the sender's name above messages in group sessions (session type 2); any other value
     * hides it.
     */
    private int is_show_group_member_name = 0;
    private Emoji mEmoji;
    /**
     * Largest voice-bubble width in pixels, computed once in the constructor and passed with each
     * message's length in seconds to getSoundBgWidth.
     */
    private int sound_msg_bg_total_width;
    View ListItemView;

    /**
     * The context must be an Activity: it is cast here to reach the window manager, and later to
     * start the profile screen.
     */
    public ChatAdapter(Context context, ArrayList<QyxMsgView> msgList, EditText mEditText,
                       int _is_show_group_member_name) {
        unread_msg_line = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        is_show_group_member_name = _is_show_group_member_name;
        mSendFile = new SendFile();
        this.mEditText = mEditText;
        mContext = context;
        _msgList = msgList;
        mChatMsgManage = new ChatMsgManage(context);
        mChatItemViewHolder = new ChatItemViewHolder();
        // Registers on the shared Player. Completion and failure are handled the same way, so a
        // voice file that fails to play does not stop the chain of unread voice messages that
        // follows it.
        Player.getInstance().SetOnMediaPlayerListener(new OnMediaPlayerListener() {

            @Override
            public void onSeekComplete(int arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onPlayComplete() {
                // Clears the playing flag of the row that just ended so its bubble redraws as idle
                // before the next message starts.
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                // Starts the next unread voice message from the queue built by addPlayMedia when
                // the user tapped.
                playMediaByTempList();
            }

            @Override
            public void onFail(String log) {
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                playMediaByTempList();
            }

        });

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // dm was refreshed from the Activity's default display just above, so this is display
        // width minus 120 dp. For example, a display 1080 px wide at density 3 gives 1080 - 360 =
        // 720 px.
        sound_msg_bg_total_width = dm.widthPixels - QyxWeightDensityUtils.dp2px(context,
                120.0F);
        mEmoji = new Emoji();
    }

    /**
     * ---------IsShowMemberName----------
     *
     * @param is_show
     */
    public void setIsShowMemberName(int is_show) {
        // Redraws every row at once so group sender names appear or disappear immediately.
        is_show_group_member_name = is_show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _msgList.size();
    }

    @Override
    public QyxMsgView getItem(int position) {
        return _msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles views by type and needs every value from getItemViewType to lie in 0
        // to count-1; getView handles types 0 through 39.
        return 40;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from ChatTypeManage for the message. getView then forces content type 10
        // onto the received-text layout (type 1).
        return ChatTypeManage.getItemViewType(_msgList.get(position).msg);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QyxMsgView mQyxMsgView = getItem(position);
        final QyxMsg message = mQyxMsgView.msg;

        // The avatar URL is built from the sender id; the second argument 1 is passed through as
        // given.
        String avatar_path = APIConfiguration.getAvatarUrlNormal("" + message.from_cust_id, 1);
        // baseHolder is replaced by the tag cast after the switch, and timeHolder is used only by
        // the type-11 branch. Every other holder stays null unless its type's case fills it.
        ChatItemViewHolder.BaseViewHolder baseHolder = mChatItemViewHolder.new BaseViewHolder();
        ChatItemViewHolder.TimeViewHolder timeHolder = mChatItemViewHolder.new TimeViewHolder();
        ChatItemViewHolder.SystemViewHolder systemHolder = null;
        ChatItemViewHolder.NewsViewHolder newsViewHolder = null;
        ChatItemViewHolder.RedSystemViewHolder redSystemViewHolder = null;
        ChatItemViewHolder.VerifMsgViewHolder verifMsgViewHolder = null;
        ChatItemViewHolder.ReceivedTextViewHolder receivedTextHolder = null;
        ChatItemViewHolder.ReceivedImageViewHolder receivedImageHolder = null;
        ChatItemViewHolder.ReceivedAudioViewHolder receivedAudioHolder = null;
        ChatItemViewHolder.ReceivedLocationViewHolder receivedLocationHolder = null;
        ChatItemViewHolder.ReceivedGifViewHolder receivedGifHolder = null;
        ChatItemViewHolder.ReceivedFileViewHolder receivedFileHolder = null;
        ChatItemViewHolder.ReceivedCradViewHolder receivedCradViewHolder = null;
        ChatItemViewHolder.ReceivedRedViewHolder receivedRedViewHolder = null;
        ChatItemViewHolder.ReceivedVideoChatViewHolder receivedVideoChatViewHolder = null;
        ChatItemViewHolder.ReceivedOANoticeViewHolder receivedOANoticeViewHolder = null;
        ChatItemViewHolder.ReceivedOAViewHolder receivedOAViewHolder = null;
        ChatItemViewHolder.ReceivedOATaskViewHolder receivedOATaskViewHolder = null;
        ChatItemViewHolder.ReceivedTransferViewHodler receivedTransferViewHodler = null;
        ChatItemViewHolder.ReceivedCrownFundViewHodler receivedCrownFundViewHodler = null;
        ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler crowdFundSystemViewHodler = null;
        ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler receivedInvitJoinGroupViewHodler = null;
        ChatItemViewHolder.SendReceiveFundsViewHodler sendReceiveFundsViewHodler = null;
        ChatItemViewHolder.ReceivedFundsSystemViewHodler fundsSystemViewHodler = null;
        ChatItemViewHolder.ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler = null;


        ChatItemViewHolder.SendTextViewHolder sendTextHolder = null;
        ChatItemViewHolder.SendImageViewHolder sendImageHolder = null;
        ChatItemViewHolder.SendAudioViewHolder sendAudioHolder = null;
        ChatItemViewHolder.SendLocationViewHolder sendLocationHolder = null;
        ChatItemViewHolder.SendGifViewHolder sendGifHolder = null;
        ChatItemViewHolder.SendFileViewHolder sendFileHolder = null;
        ChatItemViewHolder.SendCradViewHolder sendCradViewHolder = null;
        ChatItemViewHolder.SendRedViewHolder sendRedViewHolder = null;
        ChatItemViewHolder.SendTransferViewHolder sendTransferViewHolder = null;
        ChatItemViewHolder.SendCrownFundViewHodler sendCrownFundViewHodler = null;
        ChatItemViewHolder.SendVideoChatViewHolder sendVideoChatViewHolder = null;
        ChatItemViewHolder.SendOAViewHolder sendOAViewHolder = null;
        ChatItemViewHolder.SendOANoticeViewHolder sendOANoticeViewHolder = null;
        ChatItemViewHolder.SendOATaskViewHolder sendOATaskViewHolder = null;
        ChatItemViewHolder.SendInvitJoinGroupViewHodler sendInvitJoinGroupViewHodler = null;

        int type = getItemViewType(position);

        // content type 10 is shown as received text
        if (Integer.valueOf(message.msg_content_type) == 10) {
            type = 1;
        }

        // New row: ChatItemViewManager inflates the layout for this type and returns a holder. The
        // holder is stored as the tag so a recycled view can recover it without new lookups.
        if (convertView == null) {
            convertView = ChatItemViewManager.getConvertView(type, mContext);
            switch (type) {
                case 0:
                    // The system holder is stored with no views filled; its text view is looked up
                    // again on every bind in the second switch.
                    systemHolder = mChatItemViewHolder.new SystemViewHolder();
                    convertView.setTag(systemHolder);
                    break;
                case 1:
                    receivedTextHolder = ChatItemViewManager.getReceivedTextViewHolder(convertView);
                    receivedTextHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedTextHolder);
                    break;
                case 2:
                    receivedImageHolder = ChatItemViewManager.getReceivedImageViewHolder(convertView);
                    receivedImageHolder.received_image.setTag(message.content);
                    convertView.setTag(receivedImageHolder);
                    break;

                case 3:
                    receivedAudioHolder = ChatItemViewManager.getReceivedAudioViewHolder(convertView);
                    receivedAudioHolder.group.setOnLongClickListener(mLongClickListener);
                    // Initial loading state for a new voice row: while a download runs, the read
                    // marker is hidden and the spinner shown.
                    if (mQyxMsgView.is_loading) {
                        receivedAudioHolder.received_read_status.setVisibility(View.GONE);
                        receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
                    } else {
                        receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
                    }
                    convertView.setTag(receivedAudioHolder);
                    break;
                case 4:
                    receivedLocationHolder = ChatItemViewManager.getReceivedLocationViewHolder(convertView);
                    receivedLocationHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedLocationHolder);
                    break;

                case 5:
                    receivedGifHolder = ChatItemViewManager.getReceivedGifViewHolder(convertView);
                    receivedGifHolder.received_gif.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedGifHolder);
                    break;

                case 6:
                    sendTextHolder = ChatItemViewManager.getSendTextViewHolder(convertView);
                    convertView.setTag(sendTextHolder);
                    break;

                case 7:
                    sendImageHolder = ChatItemViewManager.getSendImageViewHolder(convertView);
                    sendImageHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendImageHolder);
                    break;
                case 8:
                    sendAudioHolder = ChatItemViewManager.getSendAudioViewHolder(convertView);
                    sendAudioHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendAudioHolder);
                    break;
                case 9:
                    sendLocationHolder = ChatItemViewManager.getSendLocationViewHolder(convertView);
                    sendLocationHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendLocationHolder);
                    break;
                case 10:
                    sendGifHolder = ChatItemViewManager.getSendGifViewHolder(convertView);
                    sendGifHolder.send_gif.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendGifHolder);
                    break;
                case 11:
                    // Time-header row: only the time text view is looked up here; the base binding
                    // below writes the formatted msg_time into it.
                    timeHolder = mChatItemViewHolder.new TimeViewHolder();
                    timeHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(timeHolder);
                    break;
                case 12:
                    receivedFileHolder = ChatItemViewManager.getReceivedFileViewHolder(convertView);
                    receivedFileHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedFileHolder);
                    break;
                case 13:
                    sendFileHolder = ChatItemViewManager.getSendFileViewHolder(convertView);
                    sendFileHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendFileHolder);
                    break;

                case 14:
                    // The unread-line row has no content to fill; its holder exists only as the
                    // tag.
                    ChatItemViewHolder.UnreadMsgViewHolder unreadMsgViewHolder =
                            mChatItemViewHolder.new UnreadMsgViewHolder();
                    convertView.setTag(unreadMsgViewHolder);
                    break;
                case 15:
                    receivedCradViewHolder = ChatItemViewManager.getReceivedCradViewHolder(convertView);
                    receivedCradViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedCradViewHolder);
                    break;
                case 16:
                    sendCradViewHolder = ChatItemViewManager.getSendCradViewHolder(convertView);
                    sendCradViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendCradViewHolder);
                    break;
                case 17:
                    receivedRedViewHolder = ChatItemViewManager.getReceivedRedViewHolder(convertView);
                    receivedRedViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedRedViewHolder);
                    break;
                case 18:
                    sendRedViewHolder = ChatItemViewManager.getSendRedViewHolder(convertView);
                    sendRedViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendRedViewHolder);
                    break;
                case 19:
                    redSystemViewHolder = ChatItemViewManager.getRedSystemViewHolder(convertView);
                    convertView.setTag(redSystemViewHolder);
                    break;
                case 20:
                    receivedVideoChatViewHolder = ChatItemViewManager.getReceivedVideoChatViewHolder(convertView);
                    receivedVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedVideoChatViewHolder);
                    break;
                case 21:
                    sendVideoChatViewHolder = ChatItemViewManager.getSendVideoChatViewHolder(convertView);
                    sendVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendVideoChatViewHolder);
                    break;

                case 22:
                    receivedOAViewHolder = ChatItemViewManager.getReceivedOAViewHolder(convertView);
                    receivedOAViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedOAViewHolder);
                    break;
                case 23:
                    sendOAViewHolder = ChatItemViewManager.getSendOAViewHolder(convertView);
                    sendOAViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendOAViewHolder);
                    break;
                case 24:
                    receivedOANoticeViewHolder = ChatItemViewManager.getReceivedOANoticeViewHolder(convertView);
                    receivedOANoticeViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedOANoticeViewHolder);
                    break;
                case 25:
                    sendOANoticeViewHolder = ChatItemViewManager.getSendOANoticeViewHolder(convertView);
                    sendOANoticeViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendOANoticeViewHolder);
                    break;
                case 26:
                    receivedOATaskViewHolder = ChatItemViewManager.getReceivedOATaskViewHolder(convertView);
                    receivedOATaskViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(receivedOATaskViewHolder);
                    break;
                case 27:
                    sendOATaskViewHolder = ChatItemViewManager.getSendOATaskViewHolder(convertView);
                    sendOATaskViewHolder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(sendOATaskViewHolder);
                    break;
                case 28:
                    newsViewHolder = ChatItemViewManager.getNewsViewHolder(convertView);
                    convertView.setTag(newsViewHolder);
                    break;

                case 29:
                    verifMsgViewHolder = mChatItemViewHolder.new VerifMsgViewHolder();
                    // Verification rows reuse the system_text view; case 29 below fills it with
                    // text whose last six characters act as a link.
                    verifMsgViewHolder.verifContentText = (TextView) convertView.findViewById(com.sict.heshiuniversity.R.id.system_text);
                    convertView.setTag(verifMsgViewHolder);
                    break;
                case 30:
                    // These manager methods receive the long-click listener, and no setTag follows
                    // here. The recycle branch reads their holders back from the tag.
                    receivedTransferViewHodler = ChatItemViewManager.getGiroViewHodler(convertView, mLongClickListener);
                    break;
                case 31:
                    sendTransferViewHolder = ChatItemViewManager.getSendTransferViewHolder(convertView, mLongClickListener);
                    break;
                case 32:
                    receivedCrownFundViewHodler = ChatItemViewManager.getReceivedCrownFundViewHodler(convertView, mLongClickListener);
                    break;
                case 33:
                    sendCrownFundViewHodler = ChatItemViewManager.getSendCrownFundViewHodler(convertView, mLongClickListener);
                    break;
                case 34:
                    // Crowdfund and funds system rows are built by hand like the system row, with
                    // only the system_text view looked up.
                    crowdFundSystemViewHodler = mChatItemViewHolder.new ReceivedCrowdFundSystemViewHodler();
                    crowdFundSystemViewHodler.system_tv = (TextView) convertView.findViewById(com.sict.heshiuniversity.R.id.system_text);
                    convertView.setTag(crowdFundSystemViewHodler);
                    break;
                case 35:
                    receivedInvitJoinGroupViewHodler = ChatItemViewManager.getReceivedInvitJoinGroupViewHodler(convertView, mLongClickListener);
                    break;
                case 36:
                    sendInvitJoinGroupViewHodler = ChatItemViewManager.getSendInvitJoinGroupViewHodler(convertView, mLongClickListener);
                    break;
                case 37:
                    sendReceiveFundsViewHodler = ChatItemViewManager.getSendReceiveFundsViewHodler(convertView, mLongClickListener);
                    break;
                case 38:
                    fundsSystemViewHodler = mChatItemViewHolder.new ReceivedFundsSystemViewHodler();
                    fundsSystemViewHodler.system_tv = (TextView) convertView.findViewById(com.sict.heshiuniversity.R.id.system_text);
                    convertView.setTag(fundsSystemViewHodler);
                    break;
                case 39:
                    receivedReceiveFundsViewHodler = ChatItemViewManager.getReceivedReceiveFundsViewHodler(convertView, mLongClickListener);
                    break;
            }
        } else {
            // Recycled row: the tag stored at creation is cast back to the holder class for this
            // type.
            switch (type) {
                case 0:
                    systemHolder = (ChatItemViewHolder.SystemViewHolder) convertView.getTag();
                    break;
                case 11:
                    timeHolder = (ChatItemViewHolder.TimeViewHolder) convertView.getTag();
                    break;
                case 1:
                    receivedTextHolder = (ChatItemViewHolder.ReceivedTextViewHolder) convertView.getTag();
                    break;
                case 2:
                    receivedImageHolder = (ChatItemViewHolder.ReceivedImageViewHolder) convertView.getTag();
                    break;
                case 3:
                    receivedAudioHolder = (ChatItemViewHolder.ReceivedAudioViewHolder) convertView.getTag();
                    break;
                case 4:
                    receivedLocationHolder = (ChatItemViewHolder.ReceivedLocationViewHolder) convertView.getTag();
                    break;
                case 5:
                    receivedGifHolder = (ChatItemViewHolder.ReceivedGifViewHolder) convertView.getTag();
                    break;
                case 6:
                    sendTextHolder = (ChatItemViewHolder.SendTextViewHolder) convertView.getTag();
                    break;
                case 7:
                    sendImageHolder = (ChatItemViewHolder.SendImageViewHolder) convertView.getTag();
                    break;
                case 8:
                    sendAudioHolder = (ChatItemViewHolder.SendAudioViewHolder) convertView.getTag();
                    break;
                case 9:
                    sendLocationHolder = (ChatItemViewHolder.SendLocationViewHolder) convertView.getTag();
                    break;
                case 10:
                    sendGifHolder = (ChatItemViewHolder.SendGifViewHolder) convertView.getTag();
                    break;

                case 12:
                    receivedFileHolder = (ChatItemViewHolder.ReceivedFileViewHolder) convertView.getTag();
                    break;

                case 13:
                    sendFileHolder = (ChatItemViewHolder.SendFileViewHolder) convertView.getTag();
                    break;
                case 14:
                    ChatItemViewHolder.UnreadMsgViewHolder view =
                            (ChatItemViewHolder.UnreadMsgViewHolder) convertView.getTag();
                    break;
                case 15:
                    receivedCradViewHolder = (ChatItemViewHolder.ReceivedCradViewHolder) convertView.getTag();
                    break;
                case 16:
                    sendCradViewHolder = (ChatItemViewHolder.SendCradViewHolder) convertView.getTag();
                    break;
                case 17:
                    receivedRedViewHolder = (ChatItemViewHolder.ReceivedRedViewHolder) convertView.getTag();
                    break;
                case 18:
                    sendRedViewHolder = (ChatItemViewHolder.SendRedViewHolder) convertView.getTag();
                    break;
                case 19:
                    redSystemViewHolder = (ChatItemViewHolder.RedSystemViewHolder) convertView.getTag();
                    break;
                case 20:
                    receivedVideoChatViewHolder = (ChatItemViewHolder.ReceivedVideoChatViewHolder) convertView.getTag();
                    break;
                case 21:
                    sendVideoChatViewHolder = (ChatItemViewHolder.SendVideoChatViewHolder) convertView.getTag();
                    break;

                case 22:
                    receivedOAViewHolder = (ChatItemViewHolder.ReceivedOAViewHolder) convertView.getTag();
                    break;
                case 23:
                    sendOAViewHolder = (ChatItemViewHolder.SendOAViewHolder) convertView.getTag();
                    break;
                case 24:
                    receivedOANoticeViewHolder = (ChatItemViewHolder.ReceivedOANoticeViewHolder) convertView.getTag();
                    break;
                case 25:
                    sendOANoticeViewHolder = (ChatItemViewHolder.SendOANoticeViewHolder) convertView.getTag();
                    break;
                case 26:
                    receivedOATaskViewHolder = (ChatItemViewHolder.ReceivedOATaskViewHolder) convertView.getTag();
                    break;
                case 27:
                    sendOATaskViewHolder = (ChatItemViewHolder.SendOATaskViewHolder) convertView.getTag();
                    break;
                case 28:
                    newsViewHolder = (ChatItemViewHolder.NewsViewHolder) convertView.getTag();
                    break;

                case 29:
                    verifMsgViewHolder = (ChatItemViewHolder.VerifMsgViewHolder) convertView.getTag();
                    break;
                case 30:
                    receivedTransferViewHodler = (ChatItemViewHolder.ReceivedTransferViewHodler) convertView.getTag();
                    break;
                case 31:
                    sendTransferViewHolder = (ChatItemViewHolder.SendTransferViewHolder) convertView.getTag();
                    break;
                case 32:
                    receivedCrownFundViewHodler = (ChatItemViewHolder.ReceivedCrownFundViewHodler) convertView.getTag();
                    break;
                case 33:
                    sendCrownFundViewHodler = (ChatItemViewHolder.SendCrownFundViewHodler) convertView.getTag();
                    break;
                case 34:
                    crowdFundSystemViewHodler = (ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler) convertView.getTag();
                    break;
                case 35:
                    receivedInvitJoinGroupViewHodler = (ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler) convertView.getTag();
                    break;
                case 36:
                    sendInvitJoinGroupViewHodler = (ChatItemViewHolder.SendInvitJoinGroupViewHodler) convertView.getTag();
                    break;
                case 37:
                    sendReceiveFundsViewHodler = (ChatItemViewHolder.SendReceiveFundsViewHodler) convertView.getTag();
                    break;
                case 38:
                    fundsSystemViewHodler = (ChatItemViewHolder.ReceivedFundsSystemViewHodler) convertView.getTag();
                    break;
                case 39:
                    receivedReceiveFundsViewHodler = (ChatItemViewHolder.ReceivedReceiveFundsViewHodler) convertView.getTag();
                    break;
            }
        }

        // Every tag is cast to BaseViewHolder, so each holder class must extend it or this throws.
        // The null checks below skip base fields that a holder does not fill.
        baseHolder = (ChatItemViewHolder.BaseViewHolder) convertView.getTag();
        // Only time-header rows (type -1) get their time text here. msg_time is in seconds and
        // Date takes milliseconds, so 90 s becomes 90000 ms.
        if (baseHolder.timeText != null && message.msg_content_type == -1) {
            baseHolder.timeText.setText(QyxDateUtils.generateDateTimeString(new Date
                    (message.msg_time * 1000L)));
        }
        if (baseHolder.send_status != null) {
            // The row position is stored on the status view; retransSendMsg reads it back to find
            // the message to resend.
            baseHolder.send_status.setTag(position);

            if (message.send_status.equals("")) {
                baseHolder.send_loading.setVisibility(View.VISIBLE);
            } else {
                baseHolder.send_loading.setVisibility(View.INVISIBLE);
            }
        }

        if (baseHolder.avatar != null) {
            baseHolder.avatar.SetUrl(avatar_path);
        }

        // Sender names appear only in session type 2 with the option on. A friend's remark name,
        // when set, replaces from_cust_name; in every other session type the name view is hidden.
        if (message.sessionModel.getSessionType() == 2) {
            if (baseHolder.received_name != null) {
                if (is_show_group_member_name == 1) {
                    String from_cust_name = message.from_cust_name;
                    String temp = QYXApplication.config.getFriendsRemarkName
                            ("" + message.from_cust_id);
                    if (!TextUtils.isEmpty(temp)) {
                        from_cust_name = temp;
                    }

                    baseHolder.received_name.setText(from_cust_name);
                    baseHolder.received_name.setVisibility(View.VISIBLE);
                } else {
                    baseHolder.received_name.setVisibility(View.GONE);
                }
            }
        } else {
            if (baseHolder.received_name != null) {
                baseHolder.received_name.setVisibility(View.GONE);
            }

        }

        if (baseHolder.avatar != null) {
            // Tapping the avatar opens the sender's profile screen.
            baseHolder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityHandle.startUserDetailActivity((Activity) mContext, ""
                            + message.from_cust_id);
                }
            });

            baseHolder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on another user's avatar broadcasts their name with
                    // ACTION_MESSAGE_AT. On one's own avatar the press is consumed and does
                    // nothing.
                    if (!("" + message.from_cust_id).equals(QYXApplication.getCustId())) {
                        String name = message.from_cust_name;
                        Intent intent = new Intent();
                        intent.putExtra("cust_name", name);
                        intent.setAction(BroadcastAction.ACTION_MESSAGE_AT);
                        mContext.sendBroadcast(intent);
                    }
                    return true;
                }
            });
        }

        if (baseHolder.group != null) {
            // The bubble carries the row object as its tag. This is how the long-click handler and
            // mAudioClickListener find the message behind a view.
            baseHolder.group.setTag(mQyxMsgView);
            baseHolder.group.setOnLongClickListener(mLongClickListener);
            baseHolder.group.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A tap is handed to ChatItemDataManager with the
                                                        // message, the manager and the whole list.
                                                        ChatItemDataManager.onGroupOnClick(mContext, message,
                                                                mChatMsgManage, _msgList);
                                                    }
                                                }
            );
        }

        if (baseHolder.send_loading != null) {
            // The spinner is hidden on every bind and then shown again below only for a message
            // still being sent, so the earlier spinner setting is replaced by this block.
            baseHolder.send_loading.setVisibility(View.INVISIBLE);
        }

        if (baseHolder.send_status != null) {
            // send_status "n" marks a failed send and shows the retry icon. An empty value means
            // the send is still running and shows the spinner; any other value hides both.
            if (message.send_status.equals("n")) {
                baseHolder.send_status.setVisibility(View.VISIBLE);
            } else {
                baseHolder.send_status.setVisibility(View.GONE);
                if (message.send_status.equals("")) {
                    baseHolder.send_loading.setVisibility(View.VISIBLE);
                }
            }

            baseHolder.send_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping the failed icon asks for confirmation before resending.
                    showRetransSendMsgDialog(v);
                }
            });
        }

        // Type-specific content. Types 11 and 14 have no case here: the time header is filled by
        // the base binding and the unread line has nothing to fill.
        switch (type) {
            case 0:
                // The system holder was created without views, so its text view is looked up on
                // each bind.
                systemHolder.systemText = (TextView) convertView.findViewById(com.sict.heshiuniversity.R.id.system_text);
                ChatItemDataManager.setSystemTv(systemHolder.systemText, message.content_json, message.content);
                break;

            case 1:
                String receivedAtTop = "";
                // Content type 22 adds an "@" plus the localized at-all text and a newline above
                // the message; the emoji spanner then renders the combined text, with 2 passed
                // through as given.
                if (message.msg_content_type == 22) {
                    receivedAtTop = "@" + mContext.getString(com.sict.heshiuniversity.R.string.at_all) + "\n";
                }
                receivedTextHolder.received_text.setText(mEmoji.getSpannedRate(receivedAtTop
                        + message.content, mContext, 2));
                break;

            case 2:
                ChatItemDataManager.setReceivedImageData(mContext, receivedImageHolder, message);
                break;

            case 3:
                ChatItemDataManager.setReceivedAudioData(mQyxMsgView, message, receivedAudioHolder);

                // Bubble width follows the voice length. getSoundBgWidth gets the duration in
                // seconds and the maximum width from the constructor; without a model the layout's
                // own width is kept.
                MsgAudioModel receivedAudioModel = (MsgAudioModel) message.baseContentModel;
                if (receivedAudioModel != null) {
                    receivedAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(
                            mChatMsgManage.getSoundBgWidth(receivedAudioModel.getSecond(), sound_msg_bg_total_width),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The click handler reads the row object from the bubble's tag, which the base
                // binding set on group above.
                receivedAudioHolder.group.setOnClickListener(mAudioClickListener);
                break;

            case 4:
                receivedLocationHolder.received_location.setAddress(message.content);
                break;

            case 5:
                // The GIF view carries the row object so the long-click handler can reach the
                // message.
                receivedGifHolder.received_gif.setTag(mQyxMsgView);
                MsgGifModel msgGifModel = (MsgGifModel) message.baseContentModel;
                if (msgGifModel != null) {
                    ChatItemDataManager.showGifImage(mContext, receivedGifHolder.received_gif, message);
                }
                break;

            case 6:
                String sendAtTop = "";
                if (message.msg_content_type == 22) {
                    sendAtTop = "@" + mContext.getString(com.sict.heshiuniversity.R.string.at_all) + "\n";
                }
                sendTextHolder.send_text.setText(mEmoji.getSpannedRate(sendAtTop + message.content,
                        mContext, 2));
                break;

            case 7:
                ChatItemDataManager.setSendImageData(mContext, mQyxMsgView, message, sendImageHolder);
                break;

            case 8:

                ChatItemDataManager.setSendAudio(mQyxMsgView, message, sendAudioHolder);

                MsgAudioModel sendAudioModel = (MsgAudioModel) message.baseContentModel;
                if (sendAudioModel != null) {
                    sendAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(
                            mChatMsgManage.getSoundBgWidth(sendAudioModel.getSecond(), sound_msg_bg_total_width),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                sendAudioHolder.group.setOnClickListener(mAudioClickListener);

                break;

            case 9:
                sendLocationHolder.send_Location.setAddress(message.content);
                break;

            case 10:
                // Sent GIF rows also store the position on their own status view, as the base
                // binding does for the shared send_status.
                sendGifHolder.send_status.setTag(position);
                sendGifHolder.send_gif.setTag(mQyxMsgView);
                MsgGifModel sendGifModel = (MsgGifModel) message.baseContentModel;
                if (sendGifModel != null) {
                    ChatItemDataManager.showGifImage(mContext, sendGifHolder.send_gif, message);
                }
                break;
            case 12:
                ChatItemDataManager.setReceivedFileData(mContext, message, mSendFile, receivedFileHolder);
                break;

            case 13:
                ChatItemDataManager.setSendFileData(mContext, message, mSendFile, sendFileHolder);
                break;

            case 15:
                ChatItemDataManager.setReceivedCradData(mContext, message, receivedCradViewHolder);
                break;
            case 16:
                ChatItemDataManager.setSendCradData(mContext, message, sendCradViewHolder);
                break;
            case 17:
                receivedRedViewHolder.received_money_content_tv.setText(message.content);
                break;
            case 18:
                sendRedViewHolder.send_money_content_tv.setText(message.content);
                break;
            case 19:
                ChatItemDataManager.setSystemTv(redSystemViewHolder.redContentText, message.content_json, message.content);
                break;
            case 20:
                ChatItemDataManager.setReceivedVideoData(message, receivedVideoChatViewHolder);
                break;
            case 21:
                ChatItemDataManager.setSendVideoData(message, sendVideoChatViewHolder);
                break;
            case 22:
                ChatItemDataManager.setReceivedOAData(message, receivedOAViewHolder);
                break;
            case 23:
                ChatItemDataManager.setSendOAData(message, sendOAViewHolder);
                break;
            case 24:
                ChatItemDataManager.setReceivedOANoticeData(message, receivedOANoticeViewHolder);
                break;
            case 25:
                ChatItemDataManager.setSendOANoticeData(message, sendOANoticeViewHolder);
                break;
            case 26:
                ChatItemDataManager.setReceivedOaTaskData(mContext, message, receivedOATaskViewHolder);
                break;
            case 27:
                ChatItemDataManager.setSendOATaskData(mContext, message, sendOATaskViewHolder);
                break;
            case 28:
                ChatItemDataManager.showNewsMsg(mLongClickListener, mQyxMsgView, mContext, newsViewHolder.news_content_layout);
                break;
            case 29:
                verifMsgViewHolder.verifContentText.setText(message.content);
                // Opaque link color built from ARGB components 255, 2, 150, 209.
                int color = Color.argb(255, 2, 150, 209);
                // The builder copies the text just set, so its length equals message.content's
                // length and the span offsets below line up.
                SpannableStringBuilder builder = new SpannableStringBuilder(verifMsgViewHolder.verifContentText.getText().toString());
                // the last six characters of the text are the clickable link
                ClickableSpan cs = new MyClickableSpan("" + message.to_cust_id);
                // For a 20-character content the link covers characters 14 to 19, with end 20
                // exclusive. Tapping it opens a dialog to send a friend request to to_cust_id.
                builder.setSpan(cs, message.content.length() - 6, message.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
                // The same range gets the link color, since MyClickableSpan turns off underline
                // and this span sets the color.
                builder.setSpan(normalSpan, message.content.length() - 6, message.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                verifMsgViewHolder.verifContentText.setText(builder);
                // Without LinkMovementMethod the TextView would not forward touches to the
                // ClickableSpan.
                verifMsgViewHolder.verifContentText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 30:
                ChatItemDataManager.setRecivedTransferData(message, receivedTransferViewHodler);
                break;
            case 31:
                ChatItemDataManager.setSendTransferData(message, sendTransferViewHolder);
                break;
            case 32:
                ChatItemDataManager.setReceivedCrownFundData(mContext, message, receivedCrownFundViewHodler);
                break;
            case 33:
                ChatItemDataManager.setSendCrownFundData(mContext, message, sendCrownFundViewHodler);
                break;
            case 34:
                ChatItemDataManager.setCrowFundSystemData(mContext, message, crowdFundSystemViewHodler);
                break;
            case 35:
                ChatItemDataManager.setReceivedInvitJoinGroupData(mContext, message,
                        receivedInvitJoinGroupViewHodler);
                break;
            case 36:
                ChatItemDataManager.setSendInvitJoinGroupData(message, sendInvitJoinGroupViewHodler);
                break;
            case 37:
                ChatItemDataManager.setSendReceiveFundsData(mContext, message, sendReceiveFundsViewHodler);
                break;
            case 38:
                ChatItemDataManager.setReceivedFundsSystemInfo(mContext, message, fundsSystemViewHodler);
                break;
            case 39:
                ChatItemDataManager.setReceivedReceiveFundsData(mContext, message, receivedReceiveFundsViewHodler);
                break;
        }

        // Any touch on a row hides the soft keyboard. Returning false leaves the touch unconsumed,
        // so clicks and long clicks still reach the row's views.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(mEditText);
                return false;
            }
        });

        return convertView;
    }

    /**
     * Removes the first row whose msg_no matches from the database, the conversation summary and
     * the list. It then drops a time header left with no message under it. Example: with [H1, A,
     * H2, B], deleting A at index 1 finds H1 before and H2 after, so H1 goes, leaving [H2, B].
     * Deleting B at index 3 finds H2 before and the end of the list after, so H2 goes.
     */
    private void delMsg(QyxMsg msg) {
        int del_index = 0;
        int len = _msgList.size();
        // len is read before the removal; the break right after it keeps the loop from reading
        // past the shorter list.
        for (int i = 0; i < len; i++) {
            if (_msgList.get(i).msg.msg_no.equals(msg.msg_no)) {
                takeMsgManager.deleteMsg(msg);
                mChatMsgManage.updateTopMsg(msg);
                _msgList.remove(i);
                del_index = i;
                break;
            }
        }

        // drop a time header that no longer has messages under it
        if (del_index > 0) {
            if (_msgList.get(del_index - 1).msg.msg_content_type == -1) {
                // The empty branch keeps the header when a real message still follows it.
                if (del_index < _msgList.size()
                        && _msgList.get(del_index).msg.msg_content_type != -1) {

                } else {
                    _msgList.remove(del_index - 1);
                    time_msg_count--;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * +时间
     *
     * @param message
     */
    public void addMessage(QyxMsgView message) {
        // A time header goes in when the list is empty or the new message is at least 300 seconds
        // after the last row. With the last row at 1000, a message at 1299 gets no header and one
        // at 1300 does.
        if (_msgList.isEmpty() || message.msg.msg_time - _msgList
                .get(_msgList.size() - 1).msg.msg_time >= 300) {
            QyxMsgView mQyxMsgViewTime = new QyxMsgView();
            QyxMsg qyxMsgTime = new QyxMsg();
            qyxMsgTime.msg_content_type = -1;
            // The header takes the new message's time, so it shows when the following group of
            // messages begins.
            qyxMsgTime.msg_time = message.msg.msg_time;
            mQyxMsgViewTime.is_playing = false;
            mQyxMsgViewTime.is_loading = false;
            mQyxMsgViewTime.msg = qyxMsgTime;
            _msgList.add(mQyxMsgViewTime);
            time_msg_count++;
        }

        _msgList.add(message);
        notifyDataSetChanged();
    }

    /**
     * +未读消息线
     */
    public void addUnreadMsgLineToTop() {
        // Inserts the unread-line row (content type -2) at position 0. Each call inserts another
        // one; nothing here checks for an existing line.
        unread_msg_line = 1;
        QyxMsgView msgView = new QyxMsgView();
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = -2;
        msgView.msg = qyxMsg;

        _msgList.add(0, msgView);
        notifyDataSetChanged();
    }

    public void prependMessage(ArrayList<QyxMsgView> messages) {
        // The messages are inserted as given, without the time-header logic of addMessage and
        // without changing time_msg_count.
        _msgList.addAll(0, messages);
        notifyDataSetChanged();
    }

    public void appendMessage(ArrayList<QyxMsgView> messages) {
        // Inserting at getCount() is the same as adding at the end; no time headers are added.
        _msgList.addAll(getCount(), messages);
        notifyDataSetChanged();
    }

    public void stopPlayRecord() {
        // Does nothing if the Player reports it is not playing, so calling it when idle is
        // harmless.
        if (Player.getInstance().GetIsPlaying()) {
            Player.getInstance().Stop();

            if (last_palying_index != null) {
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Works as a toggle. Tapping the row that is playing stops it and returns; tapping another row
     * stops the current one and starts the new one. A null argument only clears the old row's flag
     * and refreshes.
     */
    public void playRecord(QyxMsgView qyxMsgView) {
        if (Player.getInstance().GetIsPlaying()) {
            Player.getInstance().Stop();
            if (last_palying_index != null && last_palying_index == qyxMsgView) {
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
                return;
            }
        }

        if (last_palying_index != null) {
            last_palying_index.is_playing = false;
        }
        if (null == qyxMsgView) {
            notifyDataSetChanged();
        } else {
            // Plays from the attachment's local file path; callers reach this only after the file
            // exists locally.
            Player.getInstance().Play
                    (qyxMsgView.msg.baseContentModel.getAttachmentModel().getFileLocalPath());
            last_palying_index = qyxMsgView;
            last_palying_index.is_playing = true;
            notifyDataSetChanged();
        }
    }

    View.OnClickListener mAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Queue first, then play: onPlayComplete needs the queue of later unread messages
            // already built when this message ends.
            QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
            addPlayMedia(qyxMsgView);
            downloadMediaAndPlay(qyxMsgView);
        }
    };

    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Hides the keyboard, then lets ChatMsgManage show its menu and report back a delete
            // or withdraw choice through the callback.
            if (null != mEditText) {
                Utils.hideSoftKeyboard(mEditText);
            }

            return mChatMsgManage.viewLongClick(v, new ChatMsgManage.IDeleteOrWithdrawMsg() {
                @Override
                public void onDeleteMsg(QyxMsg qyxMsg) {
                    delMsg(qyxMsg);
                }

                @Override
                public void onWithdrawMsg(QyxMsg qyxMsg) {
                    // Session type 1 sends the session id as cust_id with an empty chat_id; every
                    // other type sends it as chat_id with an empty cust_id.
                    if (qyxMsg.sessionModel.getSessionType() == 1) {
                        revokeMsg("", "" + qyxMsg.sessionModel.getSessionId(), qyxMsg);
                    } else {
                        revokeMsg("" + qyxMsg.sessionModel.getSessionId(), "", qyxMsg);
                    }
                }
            });
        }
    };

    private void downloadMsg(final QyxMsgView qyxMsgView) {
        // Runs on a new thread. Only content type 4 is downloaded; any other type ends with an
        // empty path and reports failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "";
                if (qyxMsgView.msg.msg_content_type == 4) {
                    MsgAudioModel msgAudioModel = (MsgAudioModel) qyxMsgView.msg.baseContentModel;
                    AttachModel attachModel = null;
                    if (msgAudioModel != null) {
                        attachModel = (AttachModel) msgAudioModel.getAttachmentModel();
                    }
                    String url = APIConfiguration.getFileDownloadPath(attachModel.getFileId(),
                            attachModel.getFileHash());
                    // The file is named from the current time in milliseconds plus ".amr".
                    // downloadFile's result is treated as a failure when empty.
                    path = fileUtils.downloadFile(url, "amr", DateUtils.getCurrentMills() + ".amr", null);
                }

                if (!TextUtils.isEmpty(path)) {
                    // The path is stored in the in-memory model before the handler runs, so
                    // playRecord finds it when the row is played.
                    qyxMsgView.msg.baseContentModel.getAttachmentModel().setFileLocalPath(path);
                }

                Message msg = myHandler.obtainMessage();
                // obj is the downloaded row itself. what is 0 on success and 1
                // on failure.
                msg.obj = qyxMsgView;
                if (!TextUtils.isEmpty(path)) {
                    // The database row also gets the path, so the file is found without
                    // downloading again after a reload.
                    takeMsgManager.updateMsgFilePath(qyxMsgView.msg._id, path);
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * With no Looper given, the Handler uses the Looper of the thread that built the adapter, so
     * list changes and playback happen on that thread, not the download thread.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // indexOf looks for the posted row in the current list. A row removed during the
            // download gives -1 and the result is ignored.
            int position = _msgList.indexOf(msg.obj);
            if (position < 0) {
                return false;
            }
            if (msg.what == 0) {
                updateListView(position, true);
            } else if (msg.what == 1) {
                updateListView(position, false);
            }

            return false;
        }
    });

    /**
     * Always clears the spinner. On success the message is marked read in the database (only if
     * not read already) and in memory, and then played.
     */
    private void updateListView(int position, boolean down_status) {
        _msgList.get(position).is_loading = false;
        if (down_status) {
            if (_msgList.get(position).msg.have_read != 1) {
                takeMsgManager.updateMsgHaveRead(_msgList.get(position).msg._id, "1");
            }
            _msgList.get(position).msg.have_read = 1;
            _msgList.get(position).is_playing = true;
            playRecord(_msgList.get(position));
        }
        notifyDataSetChanged();
    }

    public void updateListViewSendStatus(String msg_no, String status) {
        int len = _msgList.size();
        for (int j = 0; j < len; j++) {
            // Updates the first non-header row with this msg_no; time headers are skipped.
            if (msg_no.equals(_msgList.get(j).msg.msg_no)
                    && _msgList.get(j).msg.msg_content_type != -1) {
                _msgList.get(j).msg.send_status = status;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateListViewVideChatResultType(String msg_no,
                                                 int video_chat_result_type) {
        int len = _msgList.size();
        for (int j = 0; j < len; j++) {
            if (msg_no.equals(_msgList.get(j).msg.msg_no)
                    && _msgList.get(j).msg.msg_content_type != -1) {
                // Only video-chat rows (content type 34) get the result stored in their model; for
                // other matching rows the list is only refreshed.
                if (_msgList.get(j).msg.msg_content_type == 34) {
                    MsgRequestVideoChatModel chatModel = (MsgRequestVideoChatModel)
                            _msgList.get(j).msg.baseContentModel;
                    if (chatModel != null) {
                        chatModel.setVideoChatResultType(video_chat_result_type);
                    }
                }

                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Another user withdrew a message: its row is removed and a system notice is added at the end
     * of the list, not at the old position.
     */
    public void otherWithdrawMsg(String msg_no) {
        int size = _msgList.size();

        for (int i = 0; i < size; i++) {
            if (!_msgList.get(i).msg.msg_no.equals(msg_no)) {
                continue;
            }
            QyxMsg qyxMsg = _msgList.get(i).msg;
            _msgList.remove(i);
            updateOtherWithdrawMsg(qyxMsg);
            notifyDataSetChanged();
            break;
        }
    }

    private void updateOtherWithdrawMsg(QyxMsg message) {
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = 0;
        // MessageFormat puts the sender's name into the {0} slot of the localized withdraw text.
        qyxMsg.content = MessageFormat.format(mContext.getString
                (com.sict.heshiuniversity.R.string.withdraw_one_msg), message.from_cust_name);
        qyxMsg.to_cust_id = message.to_cust_id;
        qyxMsg.from_cust_id = message.from_cust_id;
        // The new message's own sessionModel gets copies of the id and type. updateLocaWithdrawMsg
        // instead shares the original sessionModel object.
        qyxMsg.sessionModel.setSessionId(message.sessionModel.getSessionId());
        qyxMsg.sessionModel.setSessionType(message.sessionModel.getSessionType());
        // A fresh msg_no is generated from sender, receiver and session ids, so the notice is
        // never matched as the withdrawn message.
        qyxMsg.msg_no = qyxMsg.getMsgNo("" + qyxMsg.from_cust_id, "" + qyxMsg.to_cust_id, "" +
                qyxMsg.sessionModel.getSessionId());

        QyxMsgView msgView = new QyxMsgView();
        msgView.msg = qyxMsg;
        // The notice is added only to memory; the caller refreshes the list. Unlike the local
        // withdraw path, nothing is written to the database.
        _msgList.add(msgView);
    }

    /**
     * Runs after the server accepts the user's own withdraw. It closes the loading dialog by
     * broadcast, stores a system notice in the database and the list, sets the conversation
     * summary's "content" field to the same text, and raises an app-wide refresh flag.
     */
    private void updateLocaWithdrawMsg(QyxMsg message) {
        mContext.sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY));
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = 0;
        qyxMsg.content = mContext.getResources().getString(com.sict.heshiuniversity.R.string.me_withdraw);
        qyxMsg.to_cust_id = message.to_cust_id;
        qyxMsg.from_cust_id = message.from_cust_id;
        qyxMsg.sessionModel = message.sessionModel;
        qyxMsg.msg_no = qyxMsg.getMsgNo("" + qyxMsg.from_cust_id, "" + qyxMsg.to_cust_id, "" +
                qyxMsg.sessionModel.getSessionId());
        takeMsgManager.insertMsg(qyxMsg);
        QyxMsgView msgView = new QyxMsgView();
        msgView.msg = qyxMsg;
        _msgList.add(msgView);
        notifyDataSetChanged();

        TopListMsgManager topListMsgManager = new TopListMsgManager();
        topListMsgManager.updateTopMsgByField(message.sessionModel.getSessionId(),
                message.sessionModel.getSessionType(),
                "content",
                mContext.getResources().getString(com.sict.heshiuniversity.R.string.me_withdraw));

        QYXApplication.IS_REFRESH_TOP_MSG = true;
    }

    private void downloadMediaAndPlay(QyxMsgView qyxMsgView) {
        // Three outcomes. With no local path, it starts a download and shows the spinner. With a
        // path whose file is gone, it downloads again. With the file present, it marks the message
        // read and plays it.
        String localFilePath = qyxMsgView.msg.baseContentModel.getAttachmentModel().getFileLocalPath();
        if (TextUtils.isEmpty(localFilePath)) {
            downloadMsg(qyxMsgView);
            qyxMsgView.is_loading = true;
            notifyDataSetChanged();
        } else {
            if (qyxMsgView.msg.have_read != 1) {
                // The database read flag is written before the file check, so a message whose file
                // must be downloaded again is already read in the database.
                takeMsgManager.updateMsgHaveRead(qyxMsgView.msg._id, "1");
            }
            File file = new File(localFilePath);

            if (!file.exists()) {
                downloadMsg(qyxMsgView);
            } else {
                qyxMsgView.msg.have_read = 1;
                qyxMsgView.is_playing = true;
                playRecord(qyxMsgView);
            }
        }
    }

    /**
     * Unread voice messages from others that are newer than the last tapped one; rebuilt on every
     * tap.
     */
    private ArrayList<QyxMsgView> playMediaList = new ArrayList<QyxMsgView>();

    /**
     * Queues rows that are voice (type 4), not sent by the current user, strictly later than the
     * tapped message and unread. With a tap on a message at time 100 and unread voice from others
     * at 100, 150 and 200, the queue holds 150 and 200.
     */
    private void addPlayMedia(QyxMsgView qyxMsgView) {
        playMediaList = new ArrayList<QyxMsgView>();

        if (_msgList != null) {
            int size = _msgList.size();

            for (int i = 0; i < size; i++) {
                if (_msgList.get(i).msg.msg_content_type == 4
                        && _msgList.get(i).msg.from_cust_id != Long.valueOf(QYXApplication.getCustId())
                        && qyxMsgView.msg.msg_time < _msgList.get(i).msg.msg_time
                        && _msgList.get(i).msg.have_read == 0) {
                    playMediaList.add(_msgList.get(i));
                }
            }
        }
    }

    /**
     * Plays at most one message per call. It takes the first queued entry still unread, finds the
     * list row with the same msg_no, marks it read, starts it and marks the queue entry read. The
     * next onPlayComplete continues the chain.
     */
    private void playMediaByTempList() {
        int size = playMediaList.size();
        for (int i = 0; i < size; i++) {
            if (playMediaList.get(i).msg.have_read == 0) {

                int length = _msgList.size();
                for (int j = 0; j < length; j++) {
                    if (_msgList.get(j).msg.msg_no.equals(playMediaList.get(i).msg.msg_no)) {
                        if (_msgList.get(j).msg.have_read != 1) {
                            takeMsgManager.updateMsgHaveRead(_msgList.get(j).msg._id, "1");
                        }

                        downloadMediaAndPlay(_msgList.get(j));
                        playMediaList.get(i).msg.have_read = 1;
                        return;
                    }
                }
                // If the first unread entry is no longer in the list, the call ends without trying
                // later entries.
                return;
            }
        }
    }

    private void revokeMsg(String chat_id, String cust_id, final QyxMsg qyxMsg) {
        RevokeMsgInvokeItem item = new RevokeMsgInvokeItem(chat_id, cust_id, qyxMsg.msg_no);
        // The request goes through HttpRequestHandle, with 0 passed through as given. A null
        // result or output is ignored.
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    RevokeMsgInvokeItem.RevokeMsgInvokeItemResult result
                            = ((RevokeMsgInvokeItem) resultObject).getOutPut();
                    if (result != null) {
                        // Status 0 means the server accepted the withdraw: the message is deleted
                        // from the database and the list and replaced by the local withdraw
                        // notice. Any other status shows the server's message, if any.
                        if (result.status == 0) {
                            takeMsgManager.deleteMsgByMsgNo(qyxMsg.msg_no);
                            deleteData(qyxMsg.msg_no);
                            updateLocaWithdrawMsg(qyxMsg);
                        } else if (!TextUtils.isEmpty(result.msg)) {
                            QYXApplication.showToast(result.msg);
                        }
                    }
                }
            }
        });
    }

    private void deleteData(String msg_no) {
        int size = _msgList.size();

        for (int i = 0; i < size; i++) {
            // Removes only the first row with this msg_no; the break keeps the loop within the
            // shortened list.
            if (_msgList.get(i).msg.msg_no.equals(msg_no)) {
                _msgList.remove(i);

                notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateMsgFailed(String msg_no) {
        int size = _msgList.size();

        for (int i = 0; i < size; i++) {
            if (_msgList.get(i).msg.msg_no.equals(msg_no)) {
                // "n" is the failed status that makes the retry icon show on the next bind.
                _msgList.get(i).msg.send_status = "n";
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the friend-request dialog for the stored customer id. The no-argument constructor
     * leaves cust_id null.
     */
    class MyClickableSpan extends ClickableSpan {
        public String cust_id;

        public MyClickableSpan(String _cust_id) {
            cust_id = _cust_id;
        }

        public MyClickableSpan() {

        }

        @Override
        public void onClick(View widget) {
            sendVerifDialog(cust_id);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies link color and underline; the underline is then turned off,
            // and the row's ForegroundColorSpan supplies the color.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private void sendVerifDialog(final String cust_id) {
        // The text typed into the edit dialog becomes the note of the friend request.
        DialogUtility.showEditDialog(mContext, true, new DialogUtility.IEditDialogListener() {
            @Override
            public void onClick(String editContent) {
                applyAddFriend(cust_id, editContent);
            }
        });
    }

    private void applyAddFriend(String cust_id, String notes) {
        final ZProgressHUD progressHUD = new ZProgressHUD(mContext);
        // The progress indicator stays up until one of the callbacks dismisses it; the server's or
        // failure message is shown as a toast when present.
        progressHUD.show();
        ContactsHandle.applyAddFriend(cust_id, notes, new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                progressHUD.dismiss();
                ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult results
                        = (ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult) result;
                if (!TextUtils.isEmpty(results.msg)) {
                    QYXApplication.showToast(results.msg);
                }

                if (results != null && results.status == 0) {
                }
            }

            @Override
            public void onFailed(String reason) {
                progressHUD.dismiss();
                if (!TextUtils.isEmpty(reason)) {
                    QYXApplication.showToast(reason);
                }
            }
        });
    }

    private void showRetransSendMsgDialog(final View v) {
        // v is the send_status view; its tag holds the row position that retransSendMsg needs.
        DialogUtility.showDialog(mContext, com.sict.heshiuniversity.R.string.retrans_send_msg,
                com.sict.heshiuniversity.R.string.sure, com.sict.heshiuniversity.R.string.cancel, true,
                new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        retransSendMsg(v);
                    }
                });
    }

    /**
     * The position comes from the tag put on the status view during binding. The old record is
     * deleted from the database before resending. A resend that succeeds, or that is not marked
     * failed, comes back as a new row at the end. Otherwise the row with the same msg_no is marked
     * failed, or the failed message is added as a new row if no such row is left.
     */
    private void retransSendMsg(View v) {
        // The position was stored during binding, so the list must not have shifted between that
        // bind and this tap.
        int index = (Integer) v.getTag();
        _msgList.get(index).is_loading = true;
        _msgList.get(index).msg.send_status = "";
        takeMsgManager.deleteMsgByMsgNo(_msgList.get(index).msg.msg_no);
        BaseContentModel baseContentModel = _msgList.get(index).msg.baseContentModel;
        // The resend reuses the original content model and session. The result arrives through the
        // callback, which adds or marks rows by msg_no, not by position.
        SendMsgHandle.sendMsg(baseContentModel, _msgList.get(index).msg.sessionModel,
                new SendMsgHandle.ISendMsgCallBack() {
                    @Override
                    public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg) {
                        if (sendMsgResult == 0 || !qyxMsg.send_status.equals("n")) {
                            QyxMsgView msgView = new QyxMsgView();
                            msgView.msg = qyxMsg;
                            _msgList.add(msgView);
                        } else {
                            int size = _msgList.size();
                            boolean found = false;
                            for (int i = 0; i < size; i++) {
                                if (_msgList.get(i).msg.msg_no.equals(qyxMsg.msg_no)) {
                                    _msgList.get(i).msg.send_status = "n";
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                QyxMsgView msgView = new QyxMsgView();
                                msgView.msg = qyxMsg;
                                _msgList.add(msgView);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }, new SendMsgHandle.IUploadAttachFaild() {
                    @Override
                    public void onUploadFailed(String msg_no) {
                        // An attachment upload failure marks the row with that msg_no as failed;
                        // an empty msg_no is ignored.
                        if (!TextUtils.isEmpty(msg_no)) {
                            updateMsgFailed(msg_no);
                        }
                    }
                });

        // The old row is removed after the send starts, so the resent message shows up only as the
        // row the callback adds.
        _msgList.remove(index);
        notifyDataSetChanged();
    }
}
