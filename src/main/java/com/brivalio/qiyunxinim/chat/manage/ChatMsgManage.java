/*
 * Collects the message helpers a chat screen needs: the long-press menu on a message, copying,
 * forwarding, deleting, withdrawing, collecting and sticker saving, plus the conversation-list
 * summary update, image path lists, voice bubble width, attachment upload, red-packet pick-up and
 * starting a video call. The long-press menu is the main entry: it reads the QyxMsg from the
 * view's tag, builds an option list by content type, and sends each choice to a private helper or
 * to the caller's IDeleteOrWithdrawMsg. Most instance methods use the Context and the two database
 * managers set by the one-argument constructor.
 */
package com.brivalio.qiyunxinim.chat.manage;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qiyunxin.android.http.utils.StringUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.mycollect.CollectHandle;
import com.brivalio.qiyunxinim.activity.red.ReceiveRedDialogActivity;
import com.brivalio.qiyunxinim.activity.red.ReceiveRedEntity;
import com.brivalio.qiyunxinim.activity.red.RedDetailActivity;
import com.brivalio.qiyunxinim.activity.red.RedDetailPersonalActivity;
import com.brivalio.qiyunxinim.activity.red.RedHandler;
import com.brivalio.qiyunxinim.activity.stickers.StickersHandle;
import com.brivalio.qiyunxinim.activity.videochat.CallActivity;
import com.brivalio.qiyunxinim.adapter.TalkLongClickViewAdapter;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.chat.DialogLoadingActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.TalkLongClickViewEntity;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;
import com.brivalio.qiyunxinim.invokeitems.talk.OnAttachedListener;
import com.brivalio.qiyunxinim.invokeitems.talk.UploadMessageAttachment;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgManage {

  /**
   * Used only by collect to send a collected message.
   */
  private CollectHandle mCollectHandle = new CollectHandle();
  /**
   * Message store; updateTopMsg reads the newest message of a session from it.
   */
  private TalkMsgManager takeMsgManager = null;
  /**
   * Store behind the conversation list; updateTopMsg writes the latest summary row through it.
   */
  private TopListMsgManager topListMsgManager = null;

  /**
   * Used for dialogs, menu views, clipboard access and starting activities. Forwarding casts it to
   * ChatActivity, so the long-press menu expects to be built from that screen.
   */
  private Context mContext = null;

  /**
   * Five recording-volume drawables ordered from quietest to loudest, so a volume level 0 to 4 can
   * index straight into the array.
   */
  public static final int[] audioRecordVolumeResource = new int[] { //
  R.drawable.icon_audio_record_volume1, //
      R.drawable.icon_audio_record_volume2, //
      R.drawable.icon_audio_record_volume3, //
      R.drawable.icon_audio_record_volume4, //
      R.drawable.icon_audio_record_volume5, };

  /**
   * Leaves the context and both managers null, so an instance built this way can only use members
   * that touch none of them, such as getSoundBgWidth or getMsgPicPaths.
   */
  public ChatMsgManage() {}

  public ChatMsgManage(Context _Context) {
    this.takeMsgManager = new TalkMsgManager();
    this.topListMsgManager = new TopListMsgManager();
    mContext = _Context;
  }

  /**
   * viewOnLongClick 消息长按事件
   *
   * @param v
   * @param iDeleteMsg
   * @return
   */
  public boolean viewLongClick(View v ,final IDeleteOrWithdrawMsg iDeleteMsg){
    // The message adapter is expected to have stored a QyxMsgView as the view's tag; a missing tag
    // or message still returns true so the long press counts as handled.
    QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
    if (qyxMsgView == null || qyxMsgView.msg == null) {
      return true;
    }
    final QyxMsg msg = qyxMsgView.msg;
    int type = Integer.valueOf(msg.msg_content_type);
    // Type 10 messages get no menu at all.
    if (type == 10) {
      return true;
    } else {
      final MyDialog.Builder dlg = new MyDialog.Builder(mContext);

      // The title shows the configured user name for the user's own messages and the sender's name
      // for others, with a generic title when either name is empty.
      if (("" + msg.from_cust_id).equals(QYXApplication.getCustId())) {
        if (!TextUtils.isEmpty(QYXApplication.config.getUserName())) {
          dlg.setTitle(QYXApplication.config.getUserName());
        } else {
          dlg.setTitle(R.string.dialog_title);
        }
      } else {
        if (!TextUtils.isEmpty(msg.from_cust_name)) {
          dlg.setTitle(msg.from_cust_name);
        } else {
          dlg.setTitle(R.string.dialog_title);
        }
      }
      TalkLongClickViewAdapter adapter = null;

      ListView menus = new ListView(mContext);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      menus.setDivider(new ColorDrawable(mContext.getResources().getColor(
          R.color.layout_division_view)));

      menus.setDividerHeight(1);
      menus.setLayoutParams(params);

      // 1:文本
      // 2.图片
      // 3：语音
      // 4.视频
      // 17.其他文件
      // 6.涂鸦
      // 31.涂鸦地图
      // 16.表情
      if (type == 4 || type == 17 || type == 6 || type == 31) {
        // 其他数据
        adapter = new TalkLongClickViewAdapter(mContext,
            ChatLongClickTextManage.getOtherData("" + msg.from_cust_id));

      } else if (type == 16) {
        // 表情消息
        MsgGifModel msgGifModel = (MsgGifModel) msg.baseContentModel;
        // Sticker menus get the gif model so ChatLongClickTextManage can shape the options around
        // it.
        adapter = new TalkLongClickViewAdapter(mContext,
            ChatLongClickTextManage.getGifData("" + msg.from_cust_id, msgGifModel));
      } else if (type == 1) {
        // 文本数据
        adapter = new TalkLongClickViewAdapter(mContext,
            ChatLongClickTextManage.getTextData("" + msg.from_cust_id));
      } else if (type == 32 || type == 34 || type == 48 || type == 47
          || type == 50 || type == 49 || type == 28 || type == 10002
          || type == 29 || type == 56) {
        // 只能删除的数据
        adapter = new TalkLongClickViewAdapter(mContext,
            ChatLongClickTextManage.getOnlyDeleteData());
      } else {
        // 图片数据
        adapter = new TalkLongClickViewAdapter(mContext,
            ChatLongClickTextManage.getImageData("" + msg.from_cust_id));
      }
      // Every branch above assigns an adapter, so this check always passes here.
      if (adapter != null) {
        menus.setAdapter(adapter);
      }

      dlg.setListView(menus);
      dlg.setMessage("");
      // The dialog is shown before the click listener is attached; both happen in the same call,
      // so no click can arrive in between.
      dlg.create().show();

      menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          // Each menu row is a TalkLongClickViewEntity whose type picks the action: 1 copy, 2
          // forward, 3 delete, 4 collect, 5 withdraw, 8 add sticker. Any other type does nothing
          // but still closes the dialog.
          TalkLongClickViewEntity mTalkLongClickViewEntity = (TalkLongClickViewEntity) arg0
              .getAdapter().getItem(arg2);
          if (mTalkLongClickViewEntity != null) {
            if (mTalkLongClickViewEntity.type == 1) {
              //复制消息
              String content = msg.content;
              String copy_str =msg.content;
              if (!TextUtils.isEmpty(copy_str)) {
                // ClipData and the content ClipboardManager exist from API level 11 on, so older
                // systems use the text clipboard that takes a plain string.
                if (Build.VERSION.SDK_INT < 11) {
                  android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
                      .getSystemService(Context.CLIPBOARD_SERVICE);
                  clipboard.setText(copy_str);
                } else {
                  @SuppressWarnings("deprecation")
                  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                      .getSystemService(Context.CLIPBOARD_SERVICE);
                  ClipData clip = ClipData
                      .newPlainText("Copied Text", copy_str);
                  clipboard.setPrimaryClip(clip);
                }
                // The toast appears only when text was copied; an empty message is ignored without
                // feedback.
                QYXApplication.showToast(R.string.text_copied_to_the_clipboard);
              }
            } else if (mTalkLongClickViewEntity.type == 2) {
              //转发消息
              ((ChatActivity) mContext).startForwardMessagePickFriend(msg);
            } else if (mTalkLongClickViewEntity.type == 3) {
              //删除消息
              iDeleteMsg.onDeleteMsg(msg);
            }else if (mTalkLongClickViewEntity.type == 4) {
              //收藏消息
              collect(msg);
            }else if (mTalkLongClickViewEntity.type == 5) {
              //撤回消息
              checkMsgTime(msg ,iDeleteMsg);
            }else if(mTalkLongClickViewEntity.type == 8){
              // Only sticker messages should offer this row, since addSticker casts the content
              // model to MsgGifModel.
              addSticker(msg);
            }
            // Runs after any handled row, so the dialog always closes once an entry is picked.
            dlg.getDialog().dismiss();
          }
        }
      });
      // Lets Back or an outside tap close the menu without choosing.
      dlg.getDialog().setCancelable(true);

      // True marks the long click as consumed, so no normal click fires after the menu opens.
      return true;
    }
  }
  /**
   * Saves a received sticker to the user's own set. It needs both the file id and hash; if either
   * is missing nothing is sent and no message is shown.
   */
  private void addSticker(final QyxMsg msg){
    if(msg == null || msg.baseContentModel == null){
      return;
    }
    MsgGifModel msgGifModel = (MsgGifModel) msg.baseContentModel;
    if(msgGifModel == null
            || TextUtils.isEmpty(msgGifModel.getFileId())
            || TextUtils.isEmpty(msgGifModel.getFileHash())){
      return;
    }
    // The request body is a JSON string such as {"fileid":"F","filehash":"H"}, built from the
    // sticker's stored file id and hash.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("fileid",msgGifModel.getFileId());
      jsonObject.put("filehash",msgGifModel.getFileHash());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    StickersHandle.addSticker(jsonObject.toString(), new StickersHandle.IAddStickerListener() {
      @Override
      public void onAddStrickerResult(int status, String msg, String favoriteid) {
        // Status 0 is success: a broadcast tells sticker views to reload. Any other status shows
        // the server's text only if one came back.
        if(status == 0){
          // 添加成功
          Intent refreshGifIntent = new Intent(BroadcastAction.ACTION_REFRESH_STICKER);
          QYXApplication.getAppContext().sendBroadcast(refreshGifIntent);
        }else {
          if(!TextUtils.isEmpty(msg)){
            QYXApplication.showToast(msg);
          }
        }

      }
    });
  }

  /**
   * * getGifName(获取 表情名称)
   *
   * @param pngName
   * @return
   */
  public static String getGifName(String pngName) {
    // Keeps the first two underscore-separated parts and swaps the rest for .gif:
    // "smile_01_big.png" gives "smile_01.gif". A name with fewer than two parts, or null, throws
    // inside the try and yields "".
    String s = "";
    try {
      String[] arrs = pngName.split("_");
      String gif_name = arrs[0] + "_" + arrs[1];
      s = gif_name + ".gif";
    } catch (Exception e) {
    }
    return s;
  }

  /**
   * * updateTopMsg(更新顶部列表)
   *
   * @param mQyxMsg
   */
  public void updateTopMsg(QyxMsg mQyxMsg) {
    // The summary comes from the newest stored message of this session, not from the message
    // passed in, so it stays right after a delete or withdraw.
    QyxMsg mmQyxMsg = takeMsgManager.queryChatLast(mQyxMsg.from_cust_id,
        mQyxMsg.to_cust_id, mQyxMsg.sessionModel.getSessionId());
    QyxTopMsg mQyxTopMsg = new QyxTopMsg();
    // With no message left, the row shows empty text tagged as type 1; msg_time is not set in this
    // case.
    if (mmQyxMsg == null) {
      mQyxTopMsg.content = "";
      mQyxTopMsg.msg_content_type = 1;
    } else {
      // Non-text types show a type name from QYXApplication; when that is empty the raw content is
      // used. The insert time is divided by 1000 to get seconds, so "1700000000123" becomes
      // 1700000000.
      String content = QYXApplication.GetMsgContentTypeName(mmQyxMsg.msg_content_type);
      if (TextUtils.isEmpty(content)) {
        content = mmQyxMsg.content;
      }
      mQyxTopMsg.content = content;
      mQyxTopMsg.msg_content_type = mmQyxMsg.msg_content_type;
      mQyxTopMsg.msg_time = Long.parseLong(mmQyxMsg.insert_time) / 1000;
    }
    // Session type 1 is a one-to-one chat keyed by the other person's id: to_cust_id when the user
    // sent the message, from_cust_id when they received it. Type 2 is keyed by the session id. Any
    // other type writes nothing, though the refresh flag is still set.
    if (mQyxMsg.sessionModel.getSessionType() == 1) {
      // 对方
      if (("" + mQyxMsg.from_cust_id).equals(QYXApplication.getCustId())) {
        this.topListMsgManager.updateLast(mQyxMsg.to_cust_id, mQyxMsg.sessionModel.getSessionType(),
                mQyxTopMsg);
      } else {
        this.topListMsgManager.updateLast(mQyxMsg.from_cust_id, mQyxMsg.sessionModel.getSessionType(),
                mQyxTopMsg);
      }
    } else if (mQyxMsg.sessionModel.getSessionType() == 2) {
      this.topListMsgManager.updateLast(mQyxMsg.sessionModel.getSessionId(),
              mQyxMsg.sessionModel.getSessionType(), mQyxTopMsg);
    }
    // A shared flag other screens can check to reload the conversation list.
    QYXApplication.IS_REFRESH_TOP_MSG = true;
  }

  /**
   * * getMsgPicPaths(获取群组 图片地址列表)
   *
   * @param _msgList
   * @return
   */
  public ArrayList<String> getMsgPicPaths(ArrayList<QyxMsgView> _msgList) {
    // Returns one path per image message in list order, skipping non-image messages and images
    // without an attachment, so an index here may not match the index in _msgList. For [text,
    // image with local "/a.jpg", image without a local file] the result is ["/a.jpg", its download
    // URL].
    ArrayList<String> strs = new ArrayList<String>();

    if (_msgList != null && _msgList.size() > 0) {
      int size = _msgList.size();
      for (int i = 0; i < size; i++) {
        if (_msgList.get(i).msg.msg_content_type == 2) {
          // 如果消息为图片消息
          MsgImageModel imageModel = (MsgImageModel) _msgList.get(i).msg.baseContentModel;
          if (imageModel != null) {
            AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
            if (attachModel != null) {
              String bigpath = "";
              // A local copy is preferred; otherwise the server download path built from file id
              // and hash is used.
              if (TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                bigpath = APIConfiguration.getFileDownloadPath(attachModel.getFileId(),
                    attachModel.getFileHash());
              } else {
                bigpath = attachModel.getFileLocalPath();
              }
              strs.add(bigpath);
            }
          }
        }
      }
    }
    return strs;
  }

  /**
   * * getSoundBgWidth(获取语音 的宽度)
   *
   * @param durationTime             语音时长(秒)
   * @param sound_msg_bg_total_width 语音背景满格的宽度
   * @return
   */
  public int getSoundBgWidth(int durationTime, int sound_msg_bg_total_width) {
    // Width grows in steps by duration in seconds: up to 10 gets 30% of the full width, up to 20
    // gets 50%, up to 30 gets 70%, up to 40 gets 90%, and up to 60 gets the full width. With a
    // full width of 300 and 15 seconds this returns 150.
    int diff_sound_width = (int) (sound_msg_bg_total_width);
    int i = diff_sound_width / 60 * (durationTime);
    double temp = 0;
    if (durationTime <= 10) {
      temp = 0.3;
    } else if (durationTime > 10 && durationTime <= 20) {
      temp = 0.5;
    } else if (durationTime > 20 && durationTime <= 30) {
      temp = 0.7;
    } else if (durationTime > 30 && durationTime <= 40) {
      temp = 0.9;
    } else if (durationTime > 40 && durationTime <= 60) {
      temp = 1.0;
    }

    int bg_with = (int) (diff_sound_width * temp);
    return bg_with;
  }

  /**
   * * UploadMessageAttachment(执行 消息图片上传控制)
   *
   * @param file_path
   * @param onAttachedListener
   */
  public void UploadMessageAttachment(String file_path, OnAttachedListener onAttachedListener) {
    // An empty path does nothing. If reading fails, nothing is uploaded and the listener is told so.
    if (!TextUtils.isEmpty(file_path)) {
      byte[] file_bytes = null;
      File file = new File(file_path);
      try {
        // The whole file is read into memory before upload.
        file_bytes = Utils.getBytesFromFile(file);
      } catch (IOException e) {
        e.printStackTrace();
        onAttachedListener.onAttached(null, true);
        return;
      }
      String[] arrs = null;

      try {
        // The upload type is the text after the last dot: "/sdcard/pic/a.jpg" gives "jpg". With no
        // dot the path is split on slashes and the last segment is used instead, so
        // "/sdcard/pic/a" gives "a".
        arrs = file_path.split("\\.");
        if (arrs.length < 2) {
          arrs = file_path.split("\\/");
        }
      } catch (Exception e) {
        arrs[0] = "log";
        arrs[1] = "error";
      }

      // Construction is all that happens here; the upload object gets the bytes, the type and the
      // listener, and reports back through the listener.
      new UploadMessageAttachment(file_bytes, arrs[arrs.length - 1], mContext, onAttachedListener);
    }
  }

  /**
   * * collect(收藏消息)
   *
   * @param mQyxMsg
   */
  private void collect(QyxMsg mQyxMsg) {
    // Only text and image messages carry a payload: text sends the content, an image sends the
    // encoded download URL. Other types are collected with both fields empty.
    String content = "", pic_url = "";
    if (mQyxMsg.msg_content_type == 1) {
      // 纯文本消息
      content = mQyxMsg.content;
    } else if (mQyxMsg.msg_content_type == 2) {
      // 图片消息
      MsgImageModel imageModel = (MsgImageModel) mQyxMsg.baseContentModel;
      AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
      if (attachModel != null) {
        pic_url = StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(
                attachModel.getFileId(), attachModel.getFileHash()));
      }
    }

    // The sender's name fills two fields and the sender id is sent as a string.
    mCollectHandle.addCollect(103, mQyxMsg.from_cust_id + "", mQyxMsg.from_cust_name,
        mQyxMsg.from_cust_name, content, "", pic_url, 0, null);
  }

  // 接口回调，消息入库完成
  public interface ISendMsgObject {

    /**
     * The flag reports whether the message was written to the database.
     */
    public abstract void onSendMsgObject(QyxMsg mQyxMsg, boolean isInsertDataBase);

  }
  // 接口回调，消息删除或撤回
  public interface IDeleteOrWithdrawMsg {
    /**
     * Implemented by the chat screen. Delete is called straight from the menu; withdraw is called
     * only after checkMsgTime allows it.
     */
    void onDeleteMsg(QyxMsg mQyxMsg) ;
    void onWithdrawMsg(QyxMsg mQyxMsg);
  }

  /**
   * Input filter that blocks emoji in edit fields.
   */
  public static InputFilter emojiFilter = new InputFilter() {
    // Matches characters written with the high surrogates D83C or D83D (U+1F000 to U+1F7FF) and
    // the BMP block U+2600 to U+27FF.
    Pattern emoji = Pattern.compile(
        "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
        int dstart, int dend) {
      Matcher emojiMatcher = emoji.matcher(source);
      // If any character in the inserted text matches, the whole insertion is dropped by returning
      // an empty string, not just the emoji. Null keeps the input as typed.
      if (emojiMatcher.find()) {
        return "";
      }
      return null;
    }

  };

  /**
   * *getRed(领取红包)
   *
   * @param red_id     红包发放表内主键ID
   * @param isToDetail 是否跳转详情界面 true 强制跳详情界面 false正常跳转规则
   */
  public void getRed(String red_id, final boolean isToDetail) {
    // Without a network the user gets a toast and no request is sent.
    if (!Utils.isNetworkConnected(this.mContext)) {
      QYXApplication.showToast(R.string.network_disable);
      return;
    }
    RedHandler.pickRed(red_id, new RedHandler.IPickRedListener() {
      @Override
      public void onPickRed(int status, String msg, ReceiveRedEntity mReceiveRedEntity) {
        // Only status 0 leads anywhere; any other result is dropped without a message. An unopened
        // packet, when a detail view is not forced, opens the receive dialog. Otherwise a packet
        // with a target user and no chat id goes to the personal detail screen, and all others go
        // to the group detail screen.
        if (status == 0) {
          if (!isToDetail && mReceiveRedEntity.isOpened != 1) {
            Intent intent = new Intent(mContext, ReceiveRedDialogActivity.class);
            intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
            mContext.startActivity(intent);
          } else {
            if (mReceiveRedEntity.tcustId != 0 && mReceiveRedEntity.chatid == 0) {
              Intent intent = new Intent(mContext, RedDetailPersonalActivity.class);
              intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
              mContext.startActivity(intent);
            } else {
              Intent intent = new Intent(mContext, RedDetailActivity.class);
              intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
              mContext.startActivity(intent);
            }
          }
        }
      }
    });
  }


  /**
   * Starts CallActivity for the room named by the message content, on the room server from the app
   * config. If that server is not an http or https URL nothing starts.
   */
  public void connectToRoom1(QyxMsg message ,boolean loopback, int runTimeMs) {
    String roomUrl = QYXApplication.config.getRoomServer();
    boolean videoCallEnabled = true;
    String videoCodec = "VP8";
    String audioCodec = "OPUS";
    boolean hwCodec = true;
    boolean noAudioProcessing = false;
    int videoWidth = 0;
    int videoHeight = 0;
    String resolution = "Default" ;
    // "Default" has no size separator, so it splits into one part, the parse is skipped and width
    // and height stay 0.
    String[] dimensions = resolution.split("[ x]+");
    if (dimensions.length == 2) {
      try {
        videoWidth = Integer.parseInt(dimensions[0]);
        videoHeight = Integer.parseInt(dimensions[1]);
      } catch (NumberFormatException e) {
        videoWidth = 0;
        videoHeight = 0;
        Log.e("video chat","Wrong video resolution setting: " + resolution);
      }
    }
    // Frame rate and both start bitrates are passed as 0.
    int cameraFps = 0;
    int videoStartBitrate = 0;
    int audioStartBitrate = 0;
    boolean cpuOveruseDetection = true;
    boolean displayHud =  false;
    Log.d("video chat", "Connecting to room " + message.baseContentModel.getContent() + " at URL " + roomUrl);
    if (validateUrl(roomUrl)) {
      Uri uri = Uri.parse(roomUrl);
      Intent intent = new Intent(mContext, CallActivity.class);
      intent.setData(uri);
      // The full message goes along with the room id, so the call screen can refer back to the
      // chat message that started it.
      intent.putExtra("message",message);
      intent.putExtra("org.appspot.apprtc.ROOMID", message.baseContentModel.getContent());
      intent.putExtra("org.appspot.apprtc.LOOPBACK", loopback);
      intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
      intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
      intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
      intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
      intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
      intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
      intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
      intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
      intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
      intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
      intent.putExtra("org.appspot.apprtc.CPUOVERUSE_DETECTION", cpuOveruseDetection);
      intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
      intent.putExtra("org.appspot.apprtc.CMDLINE", true);
      intent.putExtra("org.appspot.apprtc.RUNTIME", runTimeMs);

      mContext.startActivity(intent);
    }
  }

  private boolean validateUrl(String url) {
    if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
      return true;
    }

    return false;
  }
  /**
   * * checkMsgTime(检测消息时间，是否可以撤回)
   *
   * @param msg
   * @param iDeleteMsg
   */
  private void checkMsgTime(QyxMsg msg ,final IDeleteOrWithdrawMsg iDeleteMsg) {
    // Withdrawal is allowed only within two minutes: both values are in seconds, so a message sent
    // at 1000 can be withdrawn up to 1119 and is refused from 1120.
    long nowDate = DateUtils.getCurrentSeconds();
    if (nowDate - msg.msg_time >= 2 * 60) {
      // The refusal dialog's button does nothing beyond closing it.
      DialogUtility.showSingleBtnDialog(mContext, R.string.can_not_withdraw,
              R.string.sure,true, new IOnBottomDialogListener() {
                @Override
                public void onClicked() {

                }
              });
    } else {
      // The caller's withdraw callback runs first, then a loading screen opens.
      iDeleteMsg.onWithdrawMsg(msg);
      Intent intent = new Intent(mContext, DialogLoadingActivity.class);
      mContext.startActivity(intent);
    }
  }
}
