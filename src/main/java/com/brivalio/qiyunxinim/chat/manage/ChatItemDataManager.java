/*
 * Fills chat list rows with message data and sends taps on those rows to detail screens. Each
 * static set or show method takes one message, or its QyxMsgView wrapper, together with the
 * matching ChatItemViewHolder. It reads either the parsed baseContentModel or the raw content or
 * content_json JSON, then writes text, images, color spans and click listeners into that holder's
 * views. System-style rows share getSystemContent, which fills placeholders in the message text
 * with contact names. GIF stickers come from assets, the HTTP cache or a background
 * DownloadGifTask, and news cards build child rows inside a LinearLayout. The views are reused by
 * the list, so any view a branch skips keeps whatever an earlier bind left in it.
 */
package com.brivalio.qiyunxinim.chat.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.GifDrawable;
import com.alvotor.ui.GifImageView;
import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.weight.utils.QyxWeightImageUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.activity.funds.FundsManageActivity;
import com.brivalio.qiyunxinim.activity.group.InvitJoinGroupDetailActivity;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationNavigationActivity;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumberDetailActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferDetailActivity;
import com.brivalio.qiyunxinim.callback.IDownloadListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.chat.DownloadFileActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundDetailActivity;
import com.brivalio.qiyunxinim.entities.FileType;
import com.brivalio.qiyunxinim.entities.NewsEntity;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgAudioModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCradModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCrowdFundsModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCrowdFundsSystemModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgFileModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgLocationModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRequestVideoChatModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTransferModel;
import com.brivalio.qiyunxinim.views.PictureShowActivity;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面item的数据设置
 */
public class ChatItemDataManager {


    /**
     * @param textView
     * @param content_json
     * @param content
     */
    public static void setSystemTv(TextView textView, String content_json, String content) {
        // Nothing happens when the view is null or when both strings are empty, so a reused row
        // keeps its previous text in that case.
        if (textView != null) {
            if (!TextUtils.isEmpty(content_json)
                    ||
                    !TextUtils.isEmpty(content)) {
                // When content_json is empty, getSystemContent hands content back unchanged, so
                // the raw text is shown as it is.
                textView.setText(getSystemContent(content_json, content));
            }

        }
    }

    /**
     * Turns a system message into display text. content is a MessageFormat pattern, and
     * content_json may carry a content_param array whose entries fill {0}, {1} and so on in array
     * order. Example: content "{0} added {1}", params
     * [{nickname:"A",custid:"7"},{nickname:"B",custid:"9"}], and contact 7 has the remark "Ann":
     * the result is "Ann added B". content comes back unchanged when content_json is empty, has no
     * content_param, or fails to parse.
     */
    public static String getSystemContent(String content_json, String content) {
        if (!TextUtils.isEmpty(content_json)) {
            // A cheap substring test runs before any parsing, so a content_json without that key
            // skips the JSON work entirely.
            if (content_json.indexOf("content_param") > -1) {
                JSONObject json = null;
                try {
                    json = new JSONObject(content_json);
                    if (json != null) {
                        JSONArray jsonArray = json.optJSONArray("content_param");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // There is one slot per array entry, so placeholder index i always
                            // matches entry i. An entry that is not an object, or that has no
                            // custid, leaves its slot null.
                            Object[] objects = new Object[jsonArray.length()];
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    String tempName = jsonObject.optString("nickname");
                                    String tempCustId = jsonObject.optString("custid");
                                    // The nickname is used only when a custid is present. If a
                                    // friend remark name is stored for that custid, it replaces
                                    // the nickname.
                                    if (!TextUtils.isEmpty(tempCustId)) {
                                        String tempName1 = QYXApplication.config.getFriendsRemarkName(tempCustId);
                                        if (!(TextUtils.isEmpty(tempName1))) {
                                            tempName = tempName1;
                                        }
                                        objects[i] = tempName;
                                    }
                                }
                            }
                            if (objects != null) {
                                // content serves as the pattern and is then replaced by the
                                // formatted text. Normal MessageFormat rules apply, so a literal
                                // apostrophe in the pattern has to be doubled to appear.
                                content = MessageFormat.format(content, objects);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged. The caller then gets the unformatted content
                    // back.
                    e.printStackTrace();
                }
            }
        }
        return content;
    }


    /**
     * Sizes the received image view from the attachment's stored pixel size, then loads the
     * picture from the local file if one exists, otherwise from the server. Both stored dimensions
     * must be numeric strings, because Integer.parseInt throws on anything else and nothing in
     * this method catches it.
     */
    public static void setReceivedImageData(Context mContext,
                                            final ChatItemViewHolder.ReceivedImageViewHolder receivedImageHolder, QyxMsg message) {
        // w and h stay at zero and are passed as they are to the sized download URL further down.
        int w = 0;
        int h = 0;
        AttachModel attachModel = null;
        // With no content model or no attachment, nothing changes, and the view keeps its previous
        // size and image.
        if (message.baseContentModel != null && message.baseContentModel.getAttachmentModel() != null) {
            attachModel = (AttachModel) message.baseContentModel.getAttachmentModel();
        }
        if (attachModel != null) {
            // The helper's result is read as a pair: index 0 becomes the view width and index 1
            // the height.
            int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext,
                    Integer.parseInt(attachModel.getPic_width()),
                    Integer.parseInt(attachModel.getPic_height()));
            ViewGroup.LayoutParams ivLinearParams = receivedImageHolder.received_image
                    .getLayoutParams();
            ivLinearParams.height = w_h[1];
            ivLinearParams.width = w_h[0];
            receivedImageHolder.received_image.setLayoutParams(ivLinearParams);
            if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                receivedImageHolder.received_image.SetRecyclableUrl(
                        "file://" + attachModel.getFileLocalPath(),
                        true);
            } else {
                receivedImageHolder.received_image.SetRecyclableUrl(APIConfiguration
                                .getFileDownloadBySize(attachModel.getFileId(), attachModel.getFileHash(), w, h),
                        true);
            }

        }
    }


    /**
     * 处理收的 语音item
     */
    public static void setReceivedAudioData(QyxMsgView mQyxMsgView, QyxMsg message,
                                            final ChatItemViewHolder.ReceivedAudioViewHolder receivedAudioHolder) {
        // The playing flag is copied from the view model on every bind, so a recycled row shows
        // this message's state and not the previous one. The received side passes true to the play
        // calls.
        if (mQyxMsgView.is_playing) {
            receivedAudioHolder.received_record.startPlay(true);
        } else {
            receivedAudioHolder.received_record.stopPlay(true);
        }
        // While loading, the unread marker is hidden and the spinner is shown. After loading, the
        // spinner becomes INVISIBLE, so it still takes up its space, and the marker depends on
        // have_read.
        if (mQyxMsgView.is_loading) { //正在下载状态
            receivedAudioHolder.received_read_status.setVisibility(View.GONE);
            receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
        } else {
            receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
            if (message.have_read == 0) {//未读
                receivedAudioHolder.received_read_status.setVisibility(View.VISIBLE);
            } else {
                receivedAudioHolder.received_read_status.setVisibility(View.GONE);
            }
        }
        // The duration is read from the wrapper's own msg, not from the message parameter.
        // Example: a model whose getSecond() is 7 shows 7''.
        MsgAudioModel audioModel = (MsgAudioModel) mQyxMsgView.msg.baseContentModel;
        if (audioModel != null) {
            receivedAudioHolder.receied_duration.setText(audioModel.getSecond() + "''");
        }

    }


    /**
     * 设置收的文件的数据
     */
    public static void setReceivedFileData(Context mContext, QyxMsg message, SendFile mSendFile,
                                           ChatItemViewHolder.ReceivedFileViewHolder receivedFileHolder) {
        // All three must be non-null before anything is set. baseContentModel is cast to
        // MsgFileModel, so this method suits file messages only.
        if (message != null && message.baseContentModel != null && message.baseContentModel.getAttachmentModel()
                != null) {
            MsgFileModel msgFileModel = (MsgFileModel) message.baseContentModel;
            // The type label is derived from the file name. An empty name still goes through that
            // call, and the name view below then falls back to the unknown-file string.
            receivedFileHolder.received_file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
            if (TextUtils.isEmpty(msgFileModel.getName())) {
                receivedFileHolder.received_file_name.setText(mContext.getResources()
                        .getString(R.string.the_file_unkown));
            } else {
                receivedFileHolder.received_file_name.setText(msgFileModel.getName());
            }
            // The size text is produced by SendFile.getFileSize from the raw size string. An empty
            // size shows the unknown-file string instead.
            if (TextUtils.isEmpty(msgFileModel.getSize())) {
                receivedFileHolder.received_file_size.setText(mContext.getResources()
                        .getString(R.string.the_file_unkown));
            } else {
                receivedFileHolder.received_file_size.setText(mSendFile.getFileSize(msgFileModel.getSize()));
            }
            AttachModel attachModel = (AttachModel) msgFileModel.getAttachmentModel();
            if (attachModel != null) {
                // The status depends only on whether a local path is recorded: an empty path means
                // not yet downloaded, anything else means downloaded.
                if (TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                    receivedFileHolder.download_received_file_status
                            .setText(mContext.getResources().getString(R.string.not_download_received_file));
                } else {
                    receivedFileHolder.download_received_file_status
                            .setText(mContext.getResources().getString(R.string.downloaded_received_file));
                }
            }
        }
    }

    /**
     * 设置收的crad的数据
     */
    public static void setReceivedCradData(Context mContext, QyxMsg message,
                                           ChatItemViewHolder.ReceivedCradViewHolder receivedCradViewHolder) {
        // The avatar URL uses kind 1 with the card's customer id. Card type 2 is labelled as a
        // public card, and every other type gets the plain card label.
        if (message != null && message.baseContentModel != null) {
            MsgCradModel msgCradModel = (MsgCradModel) message.baseContentModel;
            if (msgCradModel != null) {
                receivedCradViewHolder.received_crad_avatar
                        .SetUrl(APIConfiguration.getAvatarUrlNormal(msgCradModel.getCustId(), 1));
                if (msgCradModel.getCradType() == 2) {
                    receivedCradViewHolder.received_crad_type_text
                            .setText(mContext.getResources().getString(R.string.public_crad));
                } else {
                    receivedCradViewHolder.received_crad_type_text
                            .setText(mContext.getResources().getString(R.string.crad));
                }
                receivedCradViewHolder.received_crad_name_text.setText(msgCradModel.getCustName());
            }
        }
    }

    /**
     * 设置收的转账数据
     */
    public static void setRecivedTransferData(QyxMsg message,
                                              ChatItemViewHolder.ReceivedTransferViewHodler receivedTransferViewHodler) {
        // The model is read only when content_json is non-empty. The amount is always formatted
        // into the red_size pattern, even when it is empty, and an empty memo falls back to the
        // transfer label.
        if (message != null && receivedTransferViewHodler != null) {
            if (!TextUtils.isEmpty(message.content_json)) {
                MsgTransferModel msgTransferModel = (MsgTransferModel) message.baseContentModel;
                if (msgTransferModel != null) {
                    receivedTransferViewHodler.received_transfer_amount.setText(MessageFormat.format(QYXApplication
                            .getAppContext().getString(R.string
                                    .red_size), msgTransferModel.getAmount()));
                    if (!(TextUtils.isEmpty(msgTransferModel.getMemo()))) {
                        receivedTransferViewHodler.received_giro_source_tv.setText(msgTransferModel.getMemo());
                    } else {
                        receivedTransferViewHodler.received_giro_source_tv.setText(R.string.transfer);
                    }
                }
            }
        }
    }

    /**
     * 设置收的众筹数据
     */
    public static void setReceivedCrownFundData(Context mContext, QyxMsg message,
                                                ChatItemViewHolder.ReceivedCrownFundViewHodler crownFundViewHodler) {
        // The memo branch checks message.content but displays the model's content. When
        // message.content is empty, the fixed crowdfund_memo text is shown instead. The total is
        // formatted into the get_total_money pattern.
        if (message != null && crownFundViewHodler != null) {
            MsgCrowdFundsModel crowdFundsModel = (MsgCrowdFundsModel) message.baseContentModel;
            if (crowdFundsModel != null) {
                if (!TextUtils.isEmpty(message.content)) {
                    crownFundViewHodler.received_crowndfund_memo_tv.setText(crowdFundsModel.getContent());
                } else {
                    crownFundViewHodler.received_crowndfund_memo_tv.setText(R.string.crowdfund_memo);
                }
                crownFundViewHodler.received_crownfund_total_money_tv
                        .setText(MessageFormat.format(
                                mContext.getResources().getString(R.string.get_total_money),
                                crowdFundsModel.getAmount()));
            }
        }
    }


    /**
     * 设置众筹系统消息的数据
     */
    public static void setCrowFundSystemData(final Context mContext, QyxMsg message,
                                             ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler crowdFundSystemViewHodler) {
        // Runs only when the message, the holder and the model are all present. Both the span and
        // the click listener depend on the resolved text and the model.
        if (message != null && crowdFundSystemViewHodler != null && message.baseContentModel != null) {
            final MsgCrowdFundsSystemModel crowdFundsSystemModel = (MsgCrowdFundsSystemModel) message
                    .baseContentModel;
            if (crowdFundsSystemModel != null) {
                // This must run before the span is built, because the span range is taken from the
                // final text length that setSystemTv produces.
                setSystemTv(crowdFundSystemViewHodler.system_tv,
                        message.content_json,
                        message.content);
                // Example: a 20-character resolved text gives the span 16 to 20, which colors the
                // last four characters. The text therefore needs at least four characters for this
                // range.
                int length = crowdFundSystemViewHodler.system_tv.getText().toString().length();
                // A fixed, fully opaque ARGB color is used for the highlighted tail.
                int color = Color.argb(255, 2, 150, 209);
                // The builder is rebuilt from the plain string, so any spans already on the view
                // are dropped before the new one is added.
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        crowdFundSystemViewHodler.system_tv.getText()
                                .toString());
                ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
                builder.setSpan(normalSpan, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                crowdFundSystemViewHodler.system_tv.setText(builder);
            }
            // The listener captures the model and opens the crowdfund detail with its fundid. It
            // is set again on every bind, so a reused row always opens the fund of the message it
            // currently shows.
            crowdFundSystemViewHodler.system_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, CrowdFundDetailActivity.class);
                    intent.putExtra("fundid", crowdFundsSystemModel.getFundId());
                    mContext.startActivity(intent);

                }
            });
        }
    }

    /**
     * 设置收的加入群组信息数据
     */
    public static void setReceivedInvitJoinGroupData(Context mContext, QyxMsg message,
                                                     ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler invitJoinGroupViewHodler) {
        // The description text goes through setSystemTv. The avatar is set only when content_json
        // parses and contains a chatid, and it uses avatar kind 2 with that chat id.
        if (message != null && invitJoinGroupViewHodler != null) {
            setSystemTv(invitJoinGroupViewHodler.received_invitation_join_group_desc,
                    message.content_json,
                    message.content);
            if (!TextUtils.isEmpty(message.content_json)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(message.content_json);
                    if (json != null) {
                        if (json.has("chatid")) {
                            String chatid = json.optString("chatid");
                            invitJoinGroupViewHodler.received_invitation_join_group_avatar
                                    .SetUrl(APIConfiguration.getAvatarUrlNormal(chatid,
                                            2)); //设置头像，以便点击进入

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置发起收款的消息数据
     */
    public static void setSendReceiveFundsData(Context mContext, QyxMsg qyxMsg,
                                               ChatItemViewHolder.SendReceiveFundsViewHodler sendReceiveFundsViewHodler) {
        // The amount is read straight from content_json, not from a model. Without an amount key,
        // the text view keeps what it had.
        if (qyxMsg != null && sendReceiveFundsViewHodler != null && !TextUtils.isEmpty(qyxMsg.content_json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(qyxMsg.content_json);
                if (jsonObject != null) {
                    if (jsonObject.has("amount")) {
                        String amount = jsonObject.optString("amount");
                        sendReceiveFundsViewHodler.send_receive_funds_amount_tv
                                .setText(MessageFormat.format(
                                        mContext.getResources().getString(R.string.red_size), amount));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置收款消息的系统消息
     */
    public static void setReceivedFundsSystemInfo(Context mContext, QyxMsg message,
                                                  ChatItemViewHolder.ReceivedFundsSystemViewHodler fundsSystemViewHodler) {
        // Requires non-empty content. The displayed text comes from setSystemTv, so the span below
        // matches exactly what the user sees.
        if (message != null && fundsSystemViewHodler != null && !TextUtils.isEmpty(message.content)) {
            setSystemTv(fundsSystemViewHodler.system_tv,
                    message.content_json,
                    message.content);
            int length = fundsSystemViewHodler.system_tv.getText().toString().length();
            int color = Color.argb(255, 2, 150, 209);
            ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
            SpannableStringBuilder builder = new SpannableStringBuilder(fundsSystemViewHodler.system_tv.getText()
                    .toString());
            // Type 10003 colors only the last two characters, and every other type colors the last
            // four. Example: for a 12-character text, 10003 gives 10 to 12 and the others give 8
            // to 12.
            if (message.msg_content_type == 10003) {
                builder.setSpan(normalSpan, length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(normalSpan, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            fundsSystemViewHodler.system_tv.setText(builder);

            // content_json is parsed at tap time, not at bind time. A missing chatid or malformed
            // JSON makes the tap do nothing beyond logging.
            fundsSystemViewHodler.system_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        if (!TextUtils.isEmpty(message.content_json)) {
                            JSONObject jsonObject = new JSONObject(message.content_json);
                            if (jsonObject != null) {
                                if (jsonObject.has("chatid")) {
                                    String chatid = jsonObject.optString("chatid");
                                    Intent intent = new Intent(mContext, FundsManageActivity.class);
                                    // Type 10001 opens the funds screen with selected_type 2, and
                                    // any other type uses 1. The chatid from content_json is
                                    // passed on as chat_id.
                                    if (message.msg_content_type == 10001) {
                                        intent.putExtra("selected_type", 2);
                                    } else {
                                        intent.putExtra("selected_type", 1);
                                    }
                                    intent.putExtra("chat_id", chatid);
                                    mContext.startActivity(intent);
                                }


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * 设置收款的消息的数据
     */
    public static void setReceivedReceiveFundsData(Context mContext, QyxMsg message,
                                                   ChatItemViewHolder.ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler) {
        // Uses the same amount handling as the send-side funds row: the amount comes from
        // content_json and is formatted with red_size. A missing key leaves the view unchanged.
        if (message != null && receivedReceiveFundsViewHodler != null && !TextUtils.isEmpty(message.content_json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message.content_json);
                if (jsonObject != null) {
                    if (jsonObject.has("amount")) {
                        String amount = jsonObject.optString("amount");
                        receivedReceiveFundsViewHodler.received_receive_funds_amount
                                .setText(MessageFormat.format(
                                        mContext.getResources().getString(R.string.red_size), amount));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 设置收视频时长数据
     */
    public static void setReceivedVideoData(QyxMsg message,
                                            ChatItemViewHolder.ReceivedVideoChatViewHolder receivedVideoChatViewHolder) {
        // A non-zero duration is shown as minutes and seconds. A zero duration lets the result
        // type choose the text instead.
        if (message != null && receivedVideoChatViewHolder != null) {
            MsgRequestVideoChatModel msgRequestVideoChatModel = (MsgRequestVideoChatModel) message.baseContentModel;
            if (msgRequestVideoChatModel != null) {
                if (msgRequestVideoChatModel.getDurationTime() != 0) {
                    // Example: 125 seconds gives minute 2 and second 5, shown as "2 : 5", while 45
                    // seconds gives " 00 : 45". Seconds are not zero-padded, so 65 seconds shows
                    // "1 : 5".
                    int minute = (msgRequestVideoChatModel.getDurationTime()) / 60;
                    int second = (msgRequestVideoChatModel.getDurationTime()) % 60;
                    String chatTime;
                    if (minute == 0) {
                        chatTime = " 00 : " + second;
                    } else {
                        chatTime = minute + " : " + second;
                    }
                    String result = MessageFormat.format(
                            QYXApplication.getAppContext().getResources().getString(R.string.video_chat_time), chatTime);
                    receivedVideoChatViewHolder.received_video_chat_content
                            .setText(result);
                } else {
                    // Result types 3, 4 and 6 map to the rejected, cancelled and busy strings. Any
                    // other type with zero duration leaves the text as it was.
                    if (msgRequestVideoChatModel.getVideoChatResultType() == 3) {
                        receivedVideoChatViewHolder.received_video_chat_content
                                .setText(R.string.rejected_video_chat);
                    } else if (msgRequestVideoChatModel.getVideoChatResultType() == 4) {
                        receivedVideoChatViewHolder.received_video_chat_content
                                .setText(R.string.other_cancel_call_video_chat);
                    } else if (msgRequestVideoChatModel.getVideoChatResultType() == 6) {
                        receivedVideoChatViewHolder.received_video_chat_content
                                .setText(R.string.busy_call_video_chat);
                    }
                }

            }
        }
    }


    /**
     * 设置收 oa 消息数据
     */
    public static void setReceivedOAData(QyxMsg message,
                                         ChatItemViewHolder.ReceivedOAViewHolder receivedOAViewHolder) {
        // message.content must hold a JSON object. Parsing happens first, so on failure the error
        // is logged and no view is touched.
        try {
            JSONObject contentJson = new JSONObject(message.content);
            receivedOAViewHolder.received_oa_content.setText(contentJson.optString("content"));
            receivedOAViewHolder.received_oa_title.setText(contentJson.optString("title"));
            // Only the first entry of the image array is used, and only when it has both fileid
            // and filehash. The full download path is used, not a sized URL.
            JSONArray jsonArray = contentJson.optJSONArray("image");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject picJson = jsonArray.optJSONObject(0);
                if (picJson != null) {
                    if (picJson.has("fileid") && picJson.has("filehash")) {
                        String file_id = picJson.optString("fileid");
                        String file_hash = picJson.optString("filehash");
                        receivedOAViewHolder.received_oa_iv.SetUrl(APIConfiguration.getFileDownloadPath(file_id, file_hash));
                    }
                }
            }
            // Type 48 is labelled approval and type 47 reimbursement. Any other type keeps the
            // label that was there before.
            if (message.msg_content_type == 48) {
                receivedOAViewHolder.received_oa_type.setText(R.string.approval);
            } else if (message.msg_content_type == 47) {
                receivedOAViewHolder.received_oa_type.setText(R.string.reimbursement);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置收 oa 通知消息数据
     */
    public static void setReceivedOANoticeData(QyxMsg message,
                                               ChatItemViewHolder.ReceivedOANoticeViewHolder receivedOANoticeViewHolder) {
        // The type label is set before parsing, so it appears even when content is not valid JSON.
        receivedOANoticeViewHolder.received_oa_notice_type.setText(R.string.notice);
        JSONObject noticeJson = null;
        try {
            noticeJson = new JSONObject(message.content);
            if (noticeJson != null) {
                // The title is written only together with the content. A notice without a content
                // key leaves both views unchanged.
                if (noticeJson.has("content")) {
                    receivedOANoticeViewHolder.received_oa_notice_content.setText(noticeJson.optString("content"));
                    receivedOANoticeViewHolder.received_oa_notice_title.setText(noticeJson.optString("title"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置收 oa 任务消息数据
     */
    public static void setReceivedOaTaskData(Context mContext, QyxMsg message,
                                             ChatItemViewHolder.ReceivedOATaskViewHolder receivedOATaskViewHolder) {
        // Like the notice, the task label is set before parsing. Each field after that is written
        // only when its key exists, so missing keys leave earlier text in a reused row.
        receivedOATaskViewHolder.received_task_type.setText(R.string.task);
        JSONObject taskJson = null;
        try {
            taskJson = new JSONObject(message.content);
            if (taskJson != null) {
                if (taskJson.has("content")) {
                    receivedOATaskViewHolder.received_task_content.setText(taskJson.optString("content"));
                }
                if (taskJson.has("title")) {
                    receivedOATaskViewHolder.received_task_title.setText(taskJson.optString("title"));
                }
                if (taskJson.has("starttime")) {
                    receivedOATaskViewHolder.received_task_start_date.setText(taskJson.optString("starttime"));
                }
                if (taskJson.has("endtime")) {
                    receivedOATaskViewHolder.received_task_end_date.setText(taskJson.optString("endtime"));
                }
                // Priorities 1 to 4 map to the normal, important, urgent and urgent-and-important
                // labels, and 3 and 4 share the red color. optInt returns 0 for a non-numeric
                // value, which, like any value outside 1 to 4, leaves the grade view unchanged.
                if (taskJson.has("priority")) {
                    int priority = taskJson.optInt("priority");
                    if (priority == 1) {
                        receivedOATaskViewHolder.received_task_grade.setText(R.string.task_normal);
                        receivedOATaskViewHolder.received_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));
                    } else if (priority == 2) {
                        receivedOATaskViewHolder.received_task_grade.setText(R.string.task_important);
                        receivedOATaskViewHolder.received_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_blue_dark));
                    } else if (priority == 3) {
                        receivedOATaskViewHolder.received_task_grade.setText(R.string.task_urgent);
                        receivedOATaskViewHolder.received_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_red));
                    } else if (priority == 4) {
                        receivedOATaskViewHolder.received_task_grade.setText(R.string.task_urgent_important);
                        receivedOATaskViewHolder.received_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_red));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置了图片的数据
     */
    public static void setSendImageData(Context mContext, QyxMsgView mQyxMsgView, QyxMsg message,
                                        ChatItemViewHolder.SendImageViewHolder sendImageHolder) {
        // The group view is tagged with the wrapper, so code that reads the group's tag can reach
        // this message.
        sendImageHolder.group.setTag(mQyxMsgView);
        AttachModel attachModel = null;
        if (message.baseContentModel != null && message.baseContentModel.getAttachmentModel() != null) {
            attachModel = (AttachModel) message.baseContentModel.getAttachmentModel();
        }


        // Uses the same sizing rule as the received image: stored width and height must parse as
        // integers, and the helper's index 0 and index 1 become width and height.
        if (attachModel != null) {
            int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext,
                    Integer.parseInt(attachModel.getPic_width()),
                    Integer.parseInt(attachModel.getPic_height()));
            ViewGroup.LayoutParams ivLinearParams = sendImageHolder.send_image
                    .getLayoutParams();
            ivLinearParams.height = w_h[1];
            ivLinearParams.width = w_h[0];
            sendImageHolder.send_image.setLayoutParams(ivLinearParams);

            if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                sendImageHolder.send_image.SetRecyclableUrl(
                        "file://" + attachModel.getFileLocalPath(),
                        true);
            } else {
                // Unlike the received side, the server case uses the full download path rather
                // than a sized URL.
                String url = APIConfiguration.getFileDownloadPath(
                        attachModel.getFileId(), attachModel.getFileHash());
                sendImageHolder.send_image.SetRecyclableUrl(url,
                        true);
            }
        }
    }

    /**
     * 设置了语音的数据
     */
    public static void setSendAudio(QyxMsgView mQyxMsgView, QyxMsg message,
                                    ChatItemViewHolder.SendAudioViewHolder sendAudioHolder) {
        // The send side passes false to the play calls, where the received side passes true. This
        // is the only difference between the two.
        if (mQyxMsgView.is_playing) {
            sendAudioHolder.send_record.startPlay(false);
        } else {
            sendAudioHolder.send_record.stopPlay(false);
        }
        // The duration suffix works as on the received side: a getSecond() of 12 shows 12''.
        MsgAudioModel msgAudioModel = (MsgAudioModel) message.baseContentModel;
        if (msgAudioModel != null) {
            sendAudioHolder.send_duration.setText(msgAudioModel.getSecond() + "''");
        }

    }

    /**
     * 设置发送 文件的数据
     */
    public static void setSendFileData(Context mContext, QyxMsg message, SendFile mSendFile,
                                       ChatItemViewHolder.SendFileViewHolder sendFileHolder) {
        // Unlike the received side, name and size are set without any fallback for empty strings.
        MsgFileModel msgFileModel = (MsgFileModel) message.baseContentModel;
        if (msgFileModel != null) {
            sendFileHolder.send_file_name.setText(msgFileModel.getName());
            sendFileHolder.send_file_size
                    .setText(mSendFile.getFileSize(msgFileModel.getSize()));
            sendFileHolder.send_file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
            AttachModel attachModel = (AttachModel) msgFileModel.getAttachmentModel();
            if (attachModel != null) {
                // The row shows uploaded only when both the file id and the hash are present. If
                // either is missing, it counts as not uploaded.
                if (TextUtils.isEmpty(attachModel.getFileId())
                        || TextUtils.isEmpty(attachModel.getFileHash())) {
                    sendFileHolder.send_file_status
                            .setText(mContext.getResources().getString(R.string.not_upload_send_file));
                } else {
                    sendFileHolder.send_file_status
                            .setText(mContext.getResources().getString(R.string.uploaded_send_file));
                }
            }
        }
    }


    /**
     * 设置发送的 crad数据
     */
    public static void setSendCradData(Context mContext, QyxMsg message,
                                       ChatItemViewHolder.SendCradViewHolder sendCradViewHolder) {

        // Stays null until a content model exists. The cast assumes this is a card message.
        MsgCradModel msgCradModel = null;
        if (message.baseContentModel != null) {
            msgCradModel = (MsgCradModel) message.baseContentModel;
        }
        if (msgCradModel != null) {
            sendCradViewHolder.send_crad_avatar.SetUrl(APIConfiguration
                    .getAvatarUrlNormal(msgCradModel.getCustId(), 1));
            sendCradViewHolder.send_crad_name_text.setText(msgCradModel.getCustName());
            // Uses the same rule as the received card: type 2 gets the public card label, and
            // anything else gets the plain card label.
            if (msgCradModel.getCradType() == 2) {
                sendCradViewHolder.send_crad_type_text.setText(mContext.getResources().getString(R.string.public_crad));
            } else {
                sendCradViewHolder.send_crad_type_text.setText(mContext.getResources().getString(R.string.crad));
            }
        }

    }

    /**
     * 设置发送转账的数据
     */
    public static void setSendTransferData(QyxMsg message,
                                           ChatItemViewHolder.SendTransferViewHolder sendTransferViewHolder) {
        if (message != null && sendTransferViewHolder != null) {
            if (!TextUtils.isEmpty(message.content_json)) {

                MsgTransferModel msgTransferModel = (MsgTransferModel) message.baseContentModel;
                if (msgTransferModel != null) {
                    // The amount is written only when it is non-empty, so an empty amount leaves
                    // the previous text in place.
                    if (!TextUtils.isEmpty(msgTransferModel.getAmount())) {
                        sendTransferViewHolder.send_transfer_amount_tv.setText(MessageFormat.format(QYXApplication
                                .getAppContext().getString(R.string
                                        .red_size), msgTransferModel.getAmount()));
                    }
                    // An empty memo falls back to the generic transfer label.
                    if (!(TextUtils.isEmpty(msgTransferModel.getMemo()))) {
                        sendTransferViewHolder.send_giro_source_tv.setText(msgTransferModel.getMemo());
                    } else {
                        sendTransferViewHolder.send_giro_source_tv.setText(R.string.transfer);
                    }
                }
            }
        }

    }


    /**
     * 设置了发送者加入群组信息数据
     */
    public static void setSendInvitJoinGroupData(QyxMsg message,
                                                 ChatItemViewHolder.SendInvitJoinGroupViewHodler invitJoinGroupViewHodler) {
        // Same flow as the received invite row: the text goes through setSystemTv, then the group
        // avatar is set when content_json holds a chatid.
        if (message != null && invitJoinGroupViewHodler != null) {
            setSystemTv(invitJoinGroupViewHodler.send_invi_join_group_desc,
                    message.content_json,
                    message.content);
            if (!TextUtils.isEmpty(message.content_json)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(message.content_json);
                    if (json != null) {
                        if (json.has("chatid")) {
                            String chatid = json.optString("chatid");
                            invitJoinGroupViewHodler.send_invi_join_group_avatar
                                    .SetUrl(APIConfiguration.getAvatarUrlNormal(chatid,
                                            2)); //设置头像，以便点击进入

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 设置发送者众筹的数据
     */
    public static void setSendCrownFundData(Context mContext, QyxMsg message,
                                            ChatItemViewHolder.SendCrownFundViewHodler crownFundViewHodler) {
        if (message != null && crownFundViewHodler != null) {
            MsgCrowdFundsModel crowdFundsModel = (MsgCrowdFundsModel) message.baseContentModel;
            if (crowdFundsModel != null) {
                // The memo uses the same check as the received side: message.content decides
                // whether the model's content or the fixed memo is shown.
                if (!TextUtils.isEmpty(message.content)) {
                    crownFundViewHodler.send_crowndfund_memo_tv.setText(crowdFundsModel.getContent());
                } else {
                    crownFundViewHodler.send_crowndfund_memo_tv.setText(R.string.crowdfund_memo);
                }
                crownFundViewHodler.send_crownfund_total_money_tv
                        .setText(MessageFormat.format(
                                mContext.getResources().getString(R.string.get_total_money),
                                crowdFundsModel.getAmount()));
            }
        }
    }

    /**
     * 设置发送时长的数据
     */
    public static void setSendVideoData(QyxMsg message,
                                        ChatItemViewHolder.SendVideoChatViewHolder sendVideoChatViewHolder) {
        if (message != null && sendVideoChatViewHolder != null) {
            MsgRequestVideoChatModel requestVideoChatModel = (MsgRequestVideoChatModel) message.baseContentModel;
            if (requestVideoChatModel != null) {
                // Same formatting as the received video row. Example: 61 seconds becomes "1 : 1"
                // inside the video_chat_time pattern.
                if (requestVideoChatModel.getDurationTime() != 0) {
                    int minute = (requestVideoChatModel.getDurationTime()) / 60;
                    int second = (requestVideoChatModel.getDurationTime()) % 60;
                    String chatTime;
                    if (minute == 0) {
                        chatTime = " 00 : " + second;
                    } else {
                        chatTime = minute + " : " + second;
                    }
                    String result = MessageFormat.format(
                            QYXApplication.getAppContext().getResources().getString(R.string.video_chat_time), chatTime);
                    sendVideoChatViewHolder.send_video_chat_content
                            .setText(result);
                } else {
                    // The result codes match the received side, but codes 3, 4 and 6 show
                    // sender-facing strings.
                    if (requestVideoChatModel.getVideoChatResultType() == 3) {
                        sendVideoChatViewHolder.send_video_chat_content
                                .setText(R.string.other_side_has_refused_video_chat);

                    } else if (requestVideoChatModel.getVideoChatResultType() == 4) {
                        sendVideoChatViewHolder.send_video_chat_content
                                .setText(R.string.cancel_call_video_chat);
                    } else if (requestVideoChatModel.getVideoChatResultType() == 6) {
                        sendVideoChatViewHolder.send_video_chat_content
                                .setText(R.string.busy_line_other_side_call_video_chat);
                    }
                }

            }
        }
    }


    /**
     * 设置发送 oa 审批报销的数据
     */
    public static void setSendOAData(QyxMsg message,
                                     ChatItemViewHolder.SendOAViewHolder sendOAViewHolder) {
        JSONObject contentJson = null;
        try {
            // Parsing comes first, so invalid content changes no views. Only the first image entry
            // that has both fileid and filehash is shown.
            contentJson = new JSONObject(message.content);
            sendOAViewHolder.send_oa_content.setText(contentJson.optString("content"));
            sendOAViewHolder.send_oa_title.setText(contentJson.optString("title"));
            JSONArray jsonArray = contentJson.optJSONArray("image");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject picJson = jsonArray.optJSONObject(0);
                if (picJson != null) {
                    if (picJson.has("fileid") && picJson.has("filehash")) {
                        String file_id = picJson.optString("fileid");
                        String file_hash = picJson.optString("filehash");
                        sendOAViewHolder.send_oa_iv.SetUrl(APIConfiguration.getFileDownloadPath(file_id, file_hash));
                    }
                }
            }
            // Type 48 maps to approval and type 47 to reimbursement, as on the received side.
            if (message.msg_content_type == 48) {
                sendOAViewHolder.send_oa_type.setText(R.string.approval);
            } else if (message.msg_content_type == 47) {
                sendOAViewHolder.send_oa_type.setText(R.string.reimbursement);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置发送 oa 通知的数据
     */
    public static void setSendOANoticeData(QyxMsg message,
                                           ChatItemViewHolder.SendOANoticeViewHolder sendOANoticeViewHolder) {
        // The label is set before parsing, so it survives a parse failure.
        sendOANoticeViewHolder.send_oa_notice_type.setText(R.string.notice);
        JSONObject noticeJson = null;
        try {
            noticeJson = new JSONObject(message.content);
            if (noticeJson != null) {
                // Content and title are written only when a content key exists.
                if (noticeJson.has("content")) {
                    sendOANoticeViewHolder.send_oa_notice_content.setText(noticeJson.optString("content"));
                    sendOANoticeViewHolder.send_oa_notice_title.setText(noticeJson.optString("title"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置发送 oa 任务信息
     */
    public static void setSendOATaskData(Context mContext, QyxMsg message,
                                         ChatItemViewHolder.SendOATaskViewHolder sendOATaskViewHolder) {

        // Fields are set one at a time, each only when its key is present. Missing keys keep the
        // values from the last bind of this row.
        sendOATaskViewHolder.send_task_type.setText(R.string.task);
        JSONObject taskJson = null;
        try {
            taskJson = new JSONObject(message.content);
            if (taskJson != null) {
                if (taskJson.has("content")) {
                    sendOATaskViewHolder.send_task_content.setText(taskJson.optString("content"));
                }
                if (taskJson.has("title")) {
                    sendOATaskViewHolder.send_task_title.setText(taskJson.optString("title"));
                }
                if (taskJson.has("starttime")) {
                    sendOATaskViewHolder.send_task_start_date.setText(taskJson.optString("starttime"));
                }
                if (taskJson.has("endtime")) {
                    sendOATaskViewHolder.send_task_end_date.setText(taskJson.optString("endtime"));
                }
                // The priority mapping is identical to the received task: values 1 to 4 each get a
                // label and color, and other values change nothing.
                if (taskJson.has("priority")) {
                    int priority = taskJson.optInt("priority");
                    if (priority == 1) {
                        sendOATaskViewHolder.send_task_grade.setText(R.string.task_normal);
                        sendOATaskViewHolder.send_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));
                    } else if (priority == 2) {
                        sendOATaskViewHolder.send_task_grade.setText(R.string.task_important);
                        sendOATaskViewHolder.send_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_blue_dark));
                    } else if (priority == 3) {
                        sendOATaskViewHolder.send_task_grade.setText(R.string.task_urgent);
                        sendOATaskViewHolder.send_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_red));
                    } else if (priority == 4) {
                        sendOATaskViewHolder.send_task_grade.setText(R.string.task_urgent_important);
                        sendOATaskViewHolder.send_task_grade
                                .setTextColor(mContext.getResources().getColor(R.color.the_color_red));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置 gif数据
     */
    public static void showGifImage(final Context mContext, final GifImageView webView, QyxMsg qyxMsg) {
        // Declared outside the try block so that the IOException handler can retry with the same
        // path.
        String path = "";
        try {
            // A non-null MsgGifModel is required, because neither the cast nor the getters are
            // guarded.
            MsgGifModel msgGifModel = (MsgGifModel) qyxMsg.baseContentModel;
            // When both the server id and the hash are present, they build a download URL.
            // Otherwise the GIF name is treated as an asset file name.
            if (!TextUtils.isEmpty(msgGifModel.getFileHash()) && !TextUtils.isEmpty(msgGifModel.getFileId())) {
                path = APIConfiguration.getFileDownloadPath(msgGifModel.getFileId(), msgGifModel.getFileHash());
            } else {
                path = msgGifModel.getGifName();
            }

            // Captured before the drawable is replaced, so it can be recycled once the new one is
            // in place.
            GifDrawable oldGifDrawable = (GifDrawable) webView.getDrawable();
            // 服务器上的gif先查缓存，否则从assets中读取
            if (path.indexOf("fileid") > -1 && path.indexOf("filehash") > -1) {
                // A cache hit decodes the cached file directly. A miss hands the URL to
                // downloadGifByFilePath, which checks FileUtils storage before downloading.
                boolean isExists = HttpStreamCache.getInstance().CheckIsExists(path);
                if (isExists) {
                    String tempPath = HttpStreamCache.getInstance().GetFilePath(path);
                    GifDrawable gifDrawable = new GifDrawable(tempPath);
                    webView.setImageDrawable(gifDrawable);
                    // Recycling happens only after setImageDrawable, so the view never holds a
                    // recycled drawable.
                    if (oldGifDrawable != null) {
                        if (!oldGifDrawable.isRecycled()) {
                            oldGifDrawable.recycle();
                        }
                    }
                } else {
                    downloadGifByFilePath(path, webView);

                }
            } else {
                // Asset names are looked up inside the yutumei folder.
                GifDrawable gifDrawable = new GifDrawable(mContext.getResources().getAssets(), "yutumei/" + path);
                webView.setImageDrawable(gifDrawable);
                if (oldGifDrawable != null) {
                    if (!oldGifDrawable.isRecycled()) {
                        oldGifDrawable.recycle();
                    }
                }
            }


        } catch (IOException e) {
            // Any IOException, such as a missing asset or an unreadable cached file, falls back to
            // the download path with the same string.
            e.printStackTrace();
            downloadGifByFilePath(path, webView);

        }

    }


    /**
     * Shows a stored copy when FileUtils already has a non-empty file for the path. Otherwise it
     * starts a background download and applies the result only if the view still carries the same
     * tag.
     */
    private static void downloadGifByFilePath(String path, final GifImageView webView) {
        FileUtils fileUtils = new FileUtils();
        final File mFile = fileUtils.getFile(path, "gif");
        // A zero-length file counts as absent, so an empty leftover file is downloaded again.
        if (mFile.exists() && mFile.length() > 0) {
            try {
                webView.setImageDrawable(new GifDrawable(mFile.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // 列表复用行：下载完成时这个视图已换给别的消息，就不再放这个表情
            final Object tag = webView.getTag();
            IDownloadListener gifListener = new IDownloadListener() {

                @Override
                public void OnDownloadSuccess(String face_path) {
                    // Identity comparison with the tag captured before the download started. A
                    // null tag at both moments also counts as a match.
                    if (webView.getTag() != tag) {
                        return;
                    }
                    try {
                        GifDrawable oldGifDrawable = (GifDrawable) webView.getDrawable();
                        // face_path is whatever downloadFile1 returned. If the drawable cannot be
                        // built from it, the error is only logged and the old image stays.
                        webView.setImageDrawable(new GifDrawable(face_path));
                        if (oldGifDrawable != null) {
                            if (!oldGifDrawable.isRecycled()) {
                                oldGifDrawable.recycle();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            };
            downloadGif(gifListener, path);
        }
    }

    /**
     * 下载gif表情
     *
     * @param _gifListener
     * @param _path
     */
    private static void downloadGif(IDownloadListener _gifListener, String _path) {
        // An empty path starts no task, so the listener is never called.
        if (!TextUtils.isEmpty(_path)) {
            DownloadGifTask mDownloadGifTask = new DownloadGifTask(
                    _path,
                    _gifListener
            );
            mDownloadGifTask.execute();
        }

    }

    /**
     * 下载gif的子线程
     */
    private static class DownloadGifTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible to the main thread.
         */
        private String face_path;
        private FileUtils fileUtils = null;
        private IDownloadListener gifListener;
        private String path;

        public DownloadGifTask(
                String _path,
                IDownloadListener _gifListener
        ) {
            gifListener = _gifListener;
            path = _path;
            // Created on the calling thread before execute, then used on the worker thread.
            fileUtils = new FileUtils("QiYunXin");
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread, with the two trailing arguments passed as null.
            face_path = fileUtils.downloadFile1(path, "gif", null, null);
            return null;
        }

        // 此方法在主线程执行，任务执行后更新UI界
        @Override
        protected void onPostExecute(Void result) {
            // The listener is always called with the returned path, whatever that path is.
            gifListener.OnDownloadSuccess(face_path);
        }
    }

    /**
     * 消息item的点击响应
     */
    public static void onGroupOnClick(Context mContext, QyxMsg message,
                                      ChatMsgManage messageListHelper,
                                      ArrayList<QyxMsgView> _msgList) {
        // Dispatches on msg_content_type. Each branch casts baseContentModel to the model for its
        // type, and unlisted types ignore the tap.
        if (Integer.valueOf(
                message.msg_content_type)
                == 2) {//  点击 查看 大图
            MsgImageModel imageModel = (MsgImageModel) message.baseContentModel;
            AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
            String bigpath = "";
            // The local file is tried first, then the server URL. If neither is available, the tap
            // is ignored.
            if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                bigpath = attachModel.getFileLocalPath();
            } else {
                if (!TextUtils.isEmpty(attachModel.getFileId())
                        && !TextUtils.isEmpty(attachModel.getFileHash())) {
                    bigpath = APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash());
                } else {
                    return;
                }
            }
            // Picture paths from the whole message list are passed as imgList, alongside the
            // tapped path under content.
            ArrayList<String> strs = messageListHelper.getMsgPicPaths(_msgList);
            Intent show = new Intent(mContext,
                    PictureShowActivity.class);
            show.putExtra("content", bigpath);
            show.putStringArrayListExtra("imgList", strs);
            mContext.startActivity(show);
        } else if (Integer.valueOf(
                message.msg_content_type)
                == 17) {
            // Latitude and longitude are passed as strings under mineLat and mineLng.
            MsgLocationModel locationModel = (MsgLocationModel) message.baseContentModel;
            Bundle bu = new Bundle();
            bu.putString("mineLat",
                    locationModel.getLatitude());
            bu.putString("mineLng",
                    locationModel.getLongitude());
            Utils.startActivity(mContext,
                    LocationNavigationActivity.class, bu);
        } else if (Integer.valueOf(
                message.msg_content_type)
                == 6) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            // The whole message is passed as a Parcelable under the mQyxMsg key.
            mBundle.putParcelable("mQyxMsg", message);
            intent.putExtras(mBundle);
            intent.setClass(mContext,
                    DownloadFileActivity.class);
            mContext.startActivity(intent);
        } else if (message
                .msg_content_type
                == 31) {

            MsgCradModel msgCradModel = (MsgCradModel) message.baseContentModel;
            // An empty customer id ignores the tap. Card type 2 opens the public account detail
            // and other types open the user detail. mContext must be an Activity, because both
            // calls cast it.
            if (!TextUtils.isEmpty(msgCradModel.getCustId())) {
                if (msgCradModel.getCradType() == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cust_id", msgCradModel.getCustId());
                    ActivityHandle.startActivity((Activity) mContext, PublicNumberDetailActivity.class, bundle, -1);
                } else {
                    ActivityHandle.startUserDetailActivity((Activity) mContext, msgCradModel.getCustId());
                }
            }
        } else if (message
                .msg_content_type == 32) {
            boolean isToDetail = false;
            MsgRedModel msgRedModel = (MsgRedModel) message.baseContentModel;
            // isToDetail is true only when the current user sent the packet and the session type
            // is 1. Long.valueOf parses the stored customer id, so that id must be numeric.
            if (message.from_cust_id == Long.valueOf(QYXApplication.getCustId())
                    && message.sessionModel.getSessionType() == 1) {
                isToDetail = true;
            }
            messageListHelper.getRed(msgRedModel.getPacketsid(), isToDetail);
        } else if (message
                .msg_content_type == 29) { //转账消息
            // The transfer detail screen is keyed by turnoverid, and a null model ignores the tap.
            MsgTransferModel msgTransferModel = (MsgTransferModel) message.baseContentModel;
            if (msgTransferModel != null) {
                Intent intent = new Intent();
                intent.putExtra("turnoverid", msgTransferModel.getTurnoverid());
                intent.setClass(mContext,
                        TransferDetailActivity.class);
                mContext.startActivity(intent);
            }
        } else if (message.msg_content_type == 28) {
            // Opens the crowdfund detail with the same fundid extra that the crowdfund system row
            // uses.
            MsgCrowdFundsModel crowdFundsModel = (MsgCrowdFundsModel) message.baseContentModel;
            if (crowdFundsModel != null) {
                Intent intent = new Intent(mContext, CrowdFundDetailActivity.class);
                intent.putExtra("fundid", crowdFundsModel.getFundId());
                mContext.startActivity(intent);
            }
        } else if (message.msg_content_type == 23) {
            if (!TextUtils.isEmpty(message.content_json)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(message.content_json);
                    if (json != null) {
                        // Both chatid and contributid must exist. The sender's numeric id is
                        // converted to a string and passed as invitecustid.
                        if (json.has("chatid") && json.has("contributid")) {
                            String chatid = json.optString("chatid");
                            String contributid = json.optString("contributid");
                            Intent intent = new Intent(mContext, InvitJoinGroupDetailActivity.class);
                            intent.putExtra("chatid", chatid);
                            intent.putExtra("contributid", contributid);
                            intent.putExtra("invitecustid", message.from_cust_id + ""); //邀请者的cust_id

                            mContext.startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (message.msg_content_type == 10002) {
            // Type 10002 always opens the funds screen with selected_type 1 and the chatid taken
            // from content_json.
            if (!TextUtils.isEmpty(message.content_json)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(message.content_json);
                    if (json != null) {
                        if (json.has("chatid")) {
                            String chatid = json.optString("chatid");
                            Intent intent = new Intent(mContext, FundsManageActivity.class);
                            intent.putExtra("selected_type", 1);
                            intent.putExtra("chat_id", chatid);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (message.msg_content_type == 48
                || message.msg_content_type == 47
                || message.msg_content_type == 50
                || message.msg_content_type == 49) {
            // Types 47 to 50 all open the url field of the content JSON in the web view. optString
            // returns an empty string when that field is missing.
            JSONObject contentJson = null;
            try {
                contentJson = new JSONObject(message.content);
                String url = contentJson.optString("url");
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(mContext,
                        OaWebViewActivity.class);
                mContext.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示收的新闻消息
     *
     * @param mLongClickListener 长按点击事件
     */
    public static void showNewsMsg(final View.OnLongClickListener mLongClickListener,
                                   QyxMsgView msgView, final Context mContext,
                                   LinearLayout newsLinearLayout) {
        // Needs non-empty content whose itemscontent array has at least one entry. Otherwise the
        // layout is left as it was.
        if (msgView.msg != null && newsLinearLayout != null && !TextUtils.isEmpty(msgView.msg.content)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msgView.msg.content);
                if (jsonObject != null) {
                    if (jsonObject.has("itemscontent")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("itemscontent");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            getNewsItemView(mLongClickListener, msgView, mContext, newsLinearLayout, jsonArray);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取新闻item view
     *
     * @param newsLinearLayout 外层新闻容器
     * @param jsonArray        新闻数据
     */
    private static void getNewsItemView(final View.OnLongClickListener mLongClickListener, QyxMsgView msgView, final Context mContext,
                                        LinearLayout newsLinearLayout,
                                        JSONArray jsonArray) {
        // Repeats the caller's checks, so this method can return early on its own.
        if (jsonArray == null || jsonArray.length() < 1 || newsLinearLayout == null) {
            return;
        }

        // Entities come from NewsEntity.serNewsEntitys. A null or empty result leaves the old rows
        // in the container.
        ArrayList<NewsEntity> arrayList = NewsEntity.serNewsEntitys(jsonArray);
        if (arrayList != null && arrayList.size() > 0) {
            // Clearing first stops a reused container from piling up rows from earlier binds.
            newsLinearLayout.removeAllViews();
            // The first entity becomes the large top card, so the loop starts at index 1 for the
            // smaller rows.
            setNewsTopView(mLongClickListener, msgView, mContext, newsLinearLayout, arrayList.get(0));
            for (int i = 1, size = arrayList.size(); i < size; i++) {
                final NewsEntity mNewsEntity = arrayList.get(i);
                View contentView = View.inflate(mContext, R.layout.item_news_layout, null);
                TextView titleTv = (TextView) contentView.findViewById(R.id.news_item_tv);
                MaskImageView avatarIv = (MaskImageView) contentView.findViewById(R.id.news_item_iv);
                titleTv.setText(mNewsEntity.thumtitle);
                if (!TextUtils.isEmpty(mNewsEntity.thumimg)) {
                    try {
                        // thumimg holds a JSON object with fileid and filehash, fetched as a small
                        // image. If it fails to parse, the row image stays unset.
                        JSONObject json = new JSONObject(arrayList.get(i).thumimg);
                        String file_id = json.optString("fileid");
                        String file_hash = json.optString("filehash");
                        avatarIv.SetUrl(APIConfiguration.getFileSmallDownloadPath(file_id, file_hash));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!TextUtils.isEmpty(mNewsEntity.url)) {
                            // The click goes through newsUrl, so credentials are appended only for
                            // links on the app's own server.
                            String url = newsUrl(mNewsEntity.url);
                            Intent mIntent = new Intent(mContext, OaWebViewActivity.class);
                            mIntent.putExtra("url", url);
                            mContext.startActivity(mIntent);
                        }
                    }
                });
                // Each row is tagged with the wrapper and shares the caller's long-click listener.
                contentView.setTag(msgView);
                contentView.setOnLongClickListener(mLongClickListener);
                newsLinearLayout.addView(contentView);
            }
        }

    }

    /** 新闻链接指向本应用的服务器时才附上 _token 与 _custid，别的网站拿不到它们 */
    private static String newsUrl(String url) {
        // Scheme and host are compared ignoring case, and ports must match exactly. Uri.getPort
        // returns -1 when no port is written, so a base URL with an explicit port does not match a
        // link that omits it, and that link gets no suffix. A link with no scheme or host never
        // matches, because equalsIgnoreCase(null) is false.
        Uri own = Uri.parse(APIConfiguration.getBaseUrl()), link = Uri.parse(url);
        return own.getScheme().equalsIgnoreCase(link.getScheme()) && own.getHost().equalsIgnoreCase(link.getHost())
                && own.getPort() == link.getPort() ? url + APIConfiguration.getCustIdAndToken() : url;
    }

    /**
     * 设置新闻的顶布局
     *
     * @param mLongClickListener 长按监听响应
     * @param msgView
     * @param mContext
     * @param newsLinearLayout   新闻整体容器
     * @param mNewsEntity        新闻数据
     */
    private static void setNewsTopView(final View.OnLongClickListener mLongClickListener, QyxMsgView msgView, final Context mContext, LinearLayout newsLinearLayout,
                                       final NewsEntity mNewsEntity) {
        // Uses the top-card layout. Its banner image is requested through the sized download URL
        // at 600 by 300.
        View contentView = View.inflate(mContext, R.layout.item_news_top_layout, null);
        TextView titleTv = (TextView) contentView.findViewById(R.id.news_top_title_tv);
        MaskImageView avatarIv = (MaskImageView) contentView.findViewById(R.id.news_top_iv);
        titleTv.setText(mNewsEntity.thumtitle);
        // Uses bannerimg here instead of the thumbnail. An empty or malformed value leaves the
        // banner unset.
        if (!TextUtils.isEmpty(mNewsEntity.bannerimg)) {
            try {
                JSONObject json = new JSONObject(mNewsEntity.bannerimg);
                String file_id = json.optString("fileid");
                String file_hash = json.optString("filehash");
                avatarIv.SetUrl(APIConfiguration.getFileDownloadBySize(file_id,
                        file_hash, 600, 300));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(mNewsEntity.url)) {
                    String url = newsUrl(mNewsEntity.url);
                    Intent mIntent = new Intent(mContext, OaWebViewActivity.class);
                    mIntent.putExtra("url", url);
                    mContext.startActivity(mIntent);
                }
            }
        });
        // Like the smaller rows, the top card carries the wrapper as its tag and uses the shared
        // long-click listener.
        contentView.setTag(msgView);
        contentView.setOnLongClickListener(mLongClickListener);
        newsLinearLayout.addView(contentView);
    }
}
