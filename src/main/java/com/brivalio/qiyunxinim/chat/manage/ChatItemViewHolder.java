/*
 * Groups the view holders that cache the child views of each kind of chat-list row, so a row's
 * views are found once and reused when the row is redrawn. Each holder extends BaseViewHolder,
 * which holds the fields every row shares: the spacer view, avatar, sender and receiver names,
 * send status, time label and send progress. Most message kinds come as a Received and a Send pair
 * whose fields mirror each other, while time, system, verification, red-packet, new-message and
 * unread rows have one holder each. The holders are non-static inner classes, so creating one
 * needs an enclosing instance, as in new ChatItemViewHolder().new SendTextViewHolder().
 */
package com.brivalio.qiyunxinim.chat.manage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.GifImageView;
import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.view.BubbleImageView;
import com.qiyunxin.android.http.view.BubbleRightImageView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.brivalio.qiyunxinim.views.LocationView;
import com.brivalio.qiyunxinim.views.PlayRecordView;
import com.brivalio.qiyunxinim.widget.RoundImageView;

/**
 * Holds no state of its own; it only serves as the enclosing instance for the holder classes
 * below.
 */
public class ChatItemViewHolder {
    /**
     * Every field is public and starts null; fields a row's layout does not provide stay null, so
     * code reading a holder must expect null.
     */
    public class BaseViewHolder {

        // 文字或语音或图片或...为左右间隔符
        public View group;

        // 发送方
        public RoundImageView avatar;
        public TextView sent_name;
        public ImageView send_status;
        public TextView timeText;//消息显示的时间
        /**
         * Progress indicator for an outgoing message; received audio rows carry their own
         * received_loading in addition.
         */
        public CircularProgressView send_loading;
        // 接收方
        public TextView received_name;
    }

    /**
     * Adds no field, so only the base fields, such as timeText, are available for a time row.
     */
    public class TimeViewHolder extends BaseViewHolder {

    }

    public class SystemViewHolder extends BaseViewHolder {
        public TextView systemText;//系统消息的文字
    }

    public class VerifMsgViewHolder extends BaseViewHolder {
        public TextView verifContentText;//验证消息
    }

    public class RedSystemViewHolder extends BaseViewHolder {
        public TextView redContentText;//红包消息
    }

    /**
     * 新消息提示
     */
    public class NewsViewHolder extends BaseViewHolder {
        public LinearLayout news_content_layout;//整理布局

    }

    /**
     * 未读消息
     */
    public class UnreadMsgViewHolder extends BaseViewHolder {

    }

    //接收文字消息
    public class ReceivedTextViewHolder extends BaseViewHolder {
        public TextView received_text;

    }

    //语音消息接收方
    public class ReceivedAudioViewHolder extends BaseViewHolder {
        public PlayRecordView received_record;
        /**
         * Audio length label; the name is spelled receied_duration and must be referenced that
         * way.
         */
        public TextView receied_duration;
        public ImageView received_read_status;//未读已读
        /**
         * Separate from the base send_loading, so a received audio row has two progress views.
         */
        public CircularProgressView received_loading;
    }

    //图片消息接收方
    public class ReceivedImageViewHolder extends BaseViewHolder {
        /**
         * Received images use BubbleImageView and sent ones BubbleRightImageView, so the holders
         * of the two sides are not interchangeable.
         */
        public BubbleImageView received_image;

    }

    //定位消息接收方
    public class ReceivedLocationViewHolder extends BaseViewHolder {
        public LocationView received_location;
    }

    //动画消息接收方
    public class ReceivedGifViewHolder extends BaseViewHolder {
        public GifImageView received_gif;

    }

    //文件消息接收方
    public class ReceivedFileViewHolder extends BaseViewHolder {
        public TextView download_received_file_status;
        public TextView received_file_name;
        public TextView received_file_size;
        public TextView received_file_type_name;

    }

    //名片消息接收方
    public class ReceivedCradViewHolder extends BaseViewHolder {
        /**
         * Shown with MaskImageView, as are the invitation and OA images, not RoundImageView like
         * the base avatar.
         */
        public MaskImageView received_crad_avatar;
        public TextView received_crad_name_text;
        public TextView received_crad_type_text;

    }

    //发送红包消息接收方
    public class ReceivedRedViewHolder extends BaseViewHolder {
        public TextView received_money_content_tv;

    }

    //发送转账消息接收方
    public class ReceivedTransferViewHodler extends BaseViewHolder {
        public TextView received_giro_source_tv;
        public TextView received_transfer_content_tv;
        public TextView received_transfer_amount;

    }

    //发送圈转账消息接收方
    public class ReceivedCrownFundViewHodler extends BaseViewHolder {
        public TextView received_crownfund_total_money_tv;
        public TextView received_crowndfund_memo_tv;

    }

    //接收金额消息
    public class ReceivedCrowdFundSystemViewHodler extends BaseViewHolder {
        /**
         * Same single system_tv field as ReceivedFundsSystemViewHodler; the two holders differ
         * only by type.
         */
        public TextView system_tv;

    }

    //接收邀请入群消息
    public class ReceivedInvitJoinGroupViewHodler extends BaseViewHolder {
        public MaskImageView received_invitation_join_group_avatar;
        public TextView received_invitation_join_group_desc;

    }

    //接收金额消息
    public class ReceivedFundsSystemViewHodler extends BaseViewHolder {
        public TextView system_tv;

    }

    //接收金额消息
    public class ReceivedReceiveFundsViewHodler extends BaseViewHolder {
        public TextView received_receive_funds_amount;


    }

    //发送文字消息
    public class SendTextViewHolder extends BaseViewHolder {
        public TextView send_text;//文字消息

    }


    //视频聊天，发送方
    public class SendVideoChatViewHolder extends BaseViewHolder {
        /**
         * Video chat rows show only a text label on each side, with no media view.
         */
        public TextView send_video_chat_content;//视频内容

    }

    //视频聊天，接收方
    public class ReceivedVideoChatViewHolder extends BaseViewHolder {
        public TextView received_video_chat_content;//视频内容

    }

    //语音消息

    public class SendAudioViewHolder extends BaseViewHolder {
        /**
         * Unlike the received audio holder, it has no read-status icon and no loading view of its
         * own; send progress comes from the base send_loading.
         */
        public PlayRecordView send_record;
        public TextView send_duration;


    }

    //图片消息

    public class SendImageViewHolder extends BaseViewHolder {
        public BubbleRightImageView send_image;

    }

    //定位消息

    public class SendLocationViewHolder extends BaseViewHolder {
        /**
         * The field is send_Location with a capital L, unlike received_location.
         */
        public LocationView send_Location;
    }

    //动画消息

    public class SendGifViewHolder extends BaseViewHolder {
        public GifImageView send_gif;

    }

    //文件消息

    public class SendFileViewHolder extends BaseViewHolder {
        /**
         * Sent file rows have a send_file_status label where received rows have
         * download_received_file_status.
         */
        public TextView send_file_size;
        public TextView send_file_status;
        public TextView send_file_name;
        public TextView send_file_type_name;

    }

    //名片消息

    public class SendCradViewHolder extends BaseViewHolder {
        public MaskImageView send_crad_avatar;
        public TextView send_crad_name_text;
        public TextView send_crad_type_text;


    }

    //发送红包消息

    public class SendRedViewHolder extends BaseViewHolder {
        public TextView send_money_content_tv;

    }

    //发送转账消息

    public class SendTransferViewHolder extends BaseViewHolder {
        public TextView send_giro_source_tv;
        public TextView send_transfer_content_tv;
        public TextView send_transfer_amount_tv;


    }

    //发送圈转账消息

    public class SendCrownFundViewHodler extends BaseViewHolder {
        public TextView send_crownfund_total_money_tv;
        public TextView send_crowndfund_memo_tv;

    }

    //发送金额消息

    public class SendReceiveFundsViewHodler extends BaseViewHolder {
        public TextView send_receive_funds_amount_tv;


    }
    //发送邀请入群消息

    public class SendInvitJoinGroupViewHodler extends BaseViewHolder {
        public MaskImageView send_invi_join_group_avatar;
        public TextView send_invi_join_group_desc;


    }

    //发送oa消息
    public class SendOAViewHolder extends BaseViewHolder {
        /**
         * OA rows share title, type and content labels; only the plain OA holder adds an image,
         * and the task holder adds grade and dates instead.
         */
        public TextView send_oa_title;
        public TextView send_oa_type;
        public TextView send_oa_content;
        public MaskImageView send_oa_iv;
    }

    //发送oa通知消息
    public class SendOANoticeViewHolder extends BaseViewHolder {
        public TextView send_oa_notice_title;
        public TextView send_oa_notice_type;
        public TextView send_oa_notice_content;
    }

    //发送oa任务消息
    public class SendOATaskViewHolder extends BaseViewHolder {
        public TextView send_task_title;
        public TextView send_task_type;
        public TextView send_task_grade;
        /**
         * Start and end dates are TextViews, so they hold text that is already formatted.
         */
        public TextView send_task_start_date;
        public TextView send_task_end_date;
        public TextView send_task_content;
    }

    //接收oa消息
    public class ReceivedOAViewHolder extends BaseViewHolder {
        public TextView received_oa_title;
        public TextView received_oa_type;
        public TextView received_oa_content;
        public MaskImageView received_oa_iv;
    }

    //接收oa通知消息
    public class ReceivedOANoticeViewHolder extends BaseViewHolder {
        public TextView received_oa_notice_title;
        public TextView received_oa_notice_type;
        public TextView received_oa_notice_content;
    }

    //接收oa任务消息
    public class ReceivedOATaskViewHolder extends BaseViewHolder {
        public TextView received_task_title;
        public TextView received_task_type;
        public TextView received_task_grade;
        public TextView received_task_start_date;
        public TextView received_task_end_date;
        public TextView received_task_content;
    }
}
