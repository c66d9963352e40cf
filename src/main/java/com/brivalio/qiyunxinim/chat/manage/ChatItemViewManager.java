/*
 * Builds chat list rows in two steps: getConvertView turns an integer row type into a freshly
 * inflated layout, and the get…ViewHolder methods then find that layout's child views by id and
 * store them in a new holder object, so binding code can reach them without searching the tree
 * again. Each holder is an instance of a non-static inner class of ChatItemViewHolder, which the
 * calls create through a throwaway outer instance. Nothing is stored in this class between calls.
 * The methods that take an OnLongClickListener also attach it to the row's group view and set the
 * holder as the row's tag; the others leave both steps to the caller. A holder method must get a
 * view whose layout holds the ids it looks up, because findViewById returns null for an id the
 * tree lacks.
 */
package com.brivalio.qiyunxinim.chat.manage;

import android.content.Context;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.GifImageView;
import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.view.BubbleImageView;
import com.qiyunxin.android.http.view.BubbleRightImageView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.brivalio.qiyunxinim.views.LocationView;
import com.brivalio.qiyunxinim.views.PlayRecordView;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

/**
 * Stateless collection of static factories; the misspelled type and method names (Crad, Hodler,
 * Invit, Giro) are the real identifiers and must be used exactly as written when calling them.
 */
public class ChatItemViewManager
{

	/**
	 * 初始化新闻类型ViewHolder
	 */
	public static ChatItemViewHolder.NewsViewHolder getNewsViewHolder(View convertView)
	{
		// The qualified "outer.new Inner()" form compiles only for a non-static inner class, so
		// every call first builds a new ChatItemViewHolder as the required enclosing instance;
		// that outer object is reachable only through the returned holder.
		ChatItemViewHolder.NewsViewHolder mNewsViewHolder = new ChatItemViewHolder().new NewsViewHolder();
		// Only the container is stored, so the news row's children are left for the caller to add
		// or find. The cast throws ClassCastException if news_content_layout is not a
		// LinearLayout, and the field is null if the view has no such id.
		mNewsViewHolder.news_content_layout = (LinearLayout) convertView.findViewById(R.id.news_content_layout);
		return mNewsViewHolder;
	}

	// 获取itemVIew
	public static View getConvertView(int type,Context mContext)
	{
		// Starts as null and stays null when type matches no case, so the method returns null
		// instead of throwing for an unknown type; a caller that adds or binds the result without
		// checking would fail later.
		View convertView = null;
		// Every integer from 0 through 39 has a case and no other value does. For example, type 25
		// selects talk_list_item_send_notice, while type 40 or -1 falls to default and yields
		// null.
		switch (type)
		{

		case 0:
				// View.inflate is given a null parent, so the inflated tree comes back unattached
				// to any ViewGroup and the caller decides where it goes; each call inflates a new
				// tree, with no caching here.
				convertView = View.inflate(mContext, R.layout.talk_list_item_system, null);
			break;
		// Type 19 sits out of numeric order but behaves like any other case; its red-system layout
		// is the one whose red_content text getRedSystemViewHolder reads.
		case 19:
			convertView = View.inflate(mContext, R.layout.talk_list_item_red_system, null);
			break;
		// Types 1 to 5 are the received variants of text, image, audio, location and gif, and
		// types 6 to 10 repeat the same five kinds in the same order for sent messages.
		case 1:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_text, null);
			break;
		case 2:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_image, null);
			break;
		case 3:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_audio, null);
			break;
		case 4:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_location, null);
			break;
		case 5:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_gif, null);
			break;

		// Sent layouts start here; the sent holders below look up sent_name, send_status,
		// send_loading and usually sent_group, so a layout chosen for a sent type needs those ids.
		case 6:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_text, null);
			break;
		case 7:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_image, null);
			break;
		case 8:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_audio, null);
			break;
		case 9:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_location, null);
			break;
		case 10:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_gif, null);
			break;
		// Type 11 inflates the time layout, and no holder method in this class reads any id from
		// it.
		case 11:
			convertView = View.inflate(mContext, R.layout.talk_list_item_time, null);
			break;
		
		// From 12 on, the received and sent variants of one kind mostly take adjacent numbers with
		// the received one first, as with 12 and 13 for files or 15 and 16 for cards.
		case 12:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_file, null);
			break;
		case 13:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_file, null);
			break;
		// Type 14 inflates the unread-message divider, which, like the time row, has no matching
		// holder method here.
		case 14:
			convertView = View.inflate(mContext, R.layout.talk_list_item_unread_msg_line, null);
			break;
		case 15:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_crad, null);
			break;
		case 16:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_crad, null);
			break;
		case 17:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_money, null);
			break;
		case 18:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_money, null);
			break;
		case 20:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_video_chat, null);
			break;	
		case 21:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_video_chat, null);
			break;	
		case 22:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_oa, null);
			break;		
		case 23:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_oa, null);
			break;	
		case 24:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_notice, null);
			break;		
		case 25:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_notice, null);
			break;	
		case 26:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_task, null);
			break;		
		case 27:
			convertView = View.inflate(mContext, R.layout.talk_list_item_send_task, null);
			break;		
		// Type 28 has only a received variant, and its layout is the one expected to contain
		// news_content_layout for getNewsViewHolder.
		case 28:
			convertView = View.inflate(mContext, R.layout.talk_list_item_received_news, null);
			break;	
        case 29:
        	// Types 0, 29, 34 and 38 all inflate talk_list_item_system, so this method gives
        	// identical view trees for all four values.
        	convertView = View.inflate(mContext, R.layout.talk_list_item_system, null);
			break;
        case 30:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_received_transfer, null);
			break;
        case 31:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_send_transfer, null);
			break;
        case 32:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_received_crownfund, null);
			break;
        case 33:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_send_crownfund, null);
			break;
        case 34:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_system, null);
			break;
        case 35:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_received_invit_join_group, null);
			break;
        case 36:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_send_invi_join_group, null);
			break;
        case 37:
        	// Type 37 is the sent funds layout and 39 the received one, reversing the
        	// received-first order of 30 to 36, with system type 38 between them; changing one of
        	// these numbers means checking both funds cases.
        	convertView = View.inflate(mContext, R.layout.talk_list_item_send_receive_funds, null);
        	break;
        case 38:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_system, null);
        	break;
        case 39:
        	convertView = View.inflate(mContext, R.layout.talk_list_item_received_receive_funds, null);
        	break;
		// No default layout exists, so an unknown type is not mapped to a fallback row.
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Received holders read their bubble container from R.id.group, while sent holders use
	 * R.id.sent_group, so the two families can't share layouts without renaming ids.
	 */
	public static ChatItemViewHolder.ReceivedTextViewHolder getReceivedTextViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedTextViewHolder receivedTextHolder = new ChatItemViewHolder().new ReceivedTextViewHolder();
		receivedTextHolder.received_text = (TextView) convertView.findViewById(R.id.received_text);
		receivedTextHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedTextHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		// group is the view that the listener-taking methods later give a long-click handler; here
		// it is only stored, and no listener is set.
		receivedTextHolder.group = convertView.findViewById(R.id.group);
		return receivedTextHolder;
	}

	/**
	 * Unlike most received holders, this one has no separate container lookup.
	 */
	public static ChatItemViewHolder.ReceivedImageViewHolder getReceivedImageViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedImageViewHolder receivedImageHolder = new ChatItemViewHolder().new ReceivedImageViewHolder();
		receivedImageHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedImageHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);

		receivedImageHolder.received_image = (BubbleImageView) convertView.findViewById(R.id.received_image);

		// group is taken from R.id.received_image, the same view as received_image, so anything
		// the caller does to group (listeners, visibility) acts on the image bubble itself.
		receivedImageHolder.group = convertView.findViewById(R.id.received_image);
		return receivedImageHolder;
	}

	public static ChatItemViewHolder.ReceivedAudioViewHolder getReceivedAudioViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedAudioViewHolder receivedAudioHolder = new ChatItemViewHolder().new ReceivedAudioViewHolder();
		receivedAudioHolder.group = convertView.findViewById(R.id.group);
		// The field is spelled receied_duration while the id is received_duration; binding code
		// must use the field name as declared.
		receivedAudioHolder.receied_duration = (TextView) convertView.findViewById(R.id.received_duration);
		receivedAudioHolder.received_record = (PlayRecordView) convertView.findViewById(R.id.received_record);
		// Only the received audio holder, among the received ones, takes a loading indicator and a
		// read-status image, so its layout must define received_loading and received_read_status.
		receivedAudioHolder.received_loading = (CircularProgressView) convertView.findViewById(R.id.received_loading);
		receivedAudioHolder.received_read_status = (ImageView) convertView.findViewById(R.id.received_read_status);
		receivedAudioHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedAudioHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		return receivedAudioHolder;
	}

	public static ChatItemViewHolder.ReceivedLocationViewHolder getReceivedLocationViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedLocationViewHolder receivedLocationHolder = new ChatItemViewHolder().new ReceivedLocationViewHolder();
		receivedLocationHolder.received_location = (LocationView) convertView.findViewById(R.id.received_location);
		receivedLocationHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedLocationHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedLocationHolder.group = convertView.findViewById(R.id.group);
		return receivedLocationHolder;
	}

	/**
	 * No group is assigned for the received gif, so the holder's group field is left as
	 * ChatItemViewHolder initialises it.
	 */
	public static ChatItemViewHolder.ReceivedGifViewHolder getReceivedGifViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedGifViewHolder receivedGifHolder = new ChatItemViewHolder().new ReceivedGifViewHolder();
		receivedGifHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedGifHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedGifHolder.received_gif = (GifImageView) convertView.findViewById(R.id.received_gif);
		return receivedGifHolder;
	}

	public static ChatItemViewHolder.SendTextViewHolder getSendTextViewHolder(View convertView)
	{
		ChatItemViewHolder.SendTextViewHolder sendTextHolder = new ChatItemViewHolder().new SendTextViewHolder();
		// The field send_text is filled from the id sent_text; the send_ and sent_ prefixes are
		// mixed across fields and ids and must be matched exactly.
		sendTextHolder.send_text = (TextView) convertView.findViewById(R.id.sent_text);
		// send_status and send_loading appear in almost every sent holder and together carry the
		// delivery state of an outgoing message.
		sendTextHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendTextHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendTextHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendTextHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendTextHolder.group = convertView.findViewById(R.id.sent_group);
		return sendTextHolder;
	}

	/**
	 * Sent image mirrors received image: it keeps no separate container.
	 */
	public static ChatItemViewHolder.SendImageViewHolder getSendImageViewHolder(View convertView)
	{
		ChatItemViewHolder.SendImageViewHolder sendImageHolder = new ChatItemViewHolder().new SendImageViewHolder();
		sendImageHolder.send_image = (BubbleRightImageView) convertView.findViewById(R.id.sent_image);
		sendImageHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendImageHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendImageHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);

		sendImageHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// group points at the sent_image bubble itself rather than at R.id.sent_group.
		sendImageHolder.group = convertView.findViewById(R.id.sent_image);
		return sendImageHolder;
	}

	public static ChatItemViewHolder.SendAudioViewHolder getSendAudioViewHolder(View convertView)
	{
		ChatItemViewHolder.SendAudioViewHolder sendAudioHolder = new ChatItemViewHolder().new SendAudioViewHolder();
		sendAudioHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendAudioHolder.send_record = (PlayRecordView) convertView.findViewById(R.id.sent_record);
		sendAudioHolder.send_duration = (TextView) convertView.findViewById(R.id.sent_duration);
		sendAudioHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendAudioHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendAudioHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// This is the only group lookup with an explicit cast; if the sent audio layout's
		// sent_group is not a RelativeLayout the call throws ClassCastException, while a missing
		// id leaves group null.
		sendAudioHolder.group = (RelativeLayout) convertView.findViewById(R.id.sent_group);
		return sendAudioHolder;
	}

	public static ChatItemViewHolder.SendLocationViewHolder getSendLocationViewHolder(View convertView)
	{
		ChatItemViewHolder.SendLocationViewHolder sendLocationHolder = new ChatItemViewHolder().new SendLocationViewHolder();
		sendLocationHolder.send_Location = (LocationView) convertView.findViewById(R.id.sent_location);
		sendLocationHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendLocationHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendLocationHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendLocationHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendLocationHolder.group = convertView.findViewById(R.id.sent_group);
		return sendLocationHolder;
	}

	/**
	 * As with the received gif, no group is looked up, so a sent gif row has no container
	 * reference in its holder.
	 */
	public static ChatItemViewHolder.SendGifViewHolder getSendGifViewHolder(View convertView)
	{
		ChatItemViewHolder.SendGifViewHolder sendGifHolder = new ChatItemViewHolder().new SendGifViewHolder();
		sendGifHolder.send_gif = (GifImageView) convertView.findViewById(R.id.sent_gif);
		sendGifHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendGifHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendGifHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendGifHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		return sendGifHolder;
	}

	/**
	 * Sent file rows carry four text fields besides the common sent views; the name and size ids
	 * end in _tv but the type-name and status ids do not.
	 */
	public static ChatItemViewHolder.SendFileViewHolder getSendFileViewHolder(View convertView)
	{
		ChatItemViewHolder.SendFileViewHolder sendFileHolder = new ChatItemViewHolder().new SendFileViewHolder();
		sendFileHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendFileHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendFileHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendFileHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);

		sendFileHolder.send_file_type_name = (TextView) convertView.findViewById(R.id.send_file_type_name);
		sendFileHolder.send_file_name = (TextView) convertView.findViewById(R.id.send_file_name_tv);
		sendFileHolder.send_file_size = (TextView) convertView.findViewById(R.id.send_file_size_tv);
		sendFileHolder.send_file_status = (TextView) convertView.findViewById(R.id.send_file_status);

		sendFileHolder.group = convertView.findViewById(R.id.sent_group);
		return sendFileHolder;
	}

	public static ChatItemViewHolder.ReceivedFileViewHolder getReceivedFileViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedFileViewHolder receivedFileHolder = new ChatItemViewHolder().new ReceivedFileViewHolder();
		receivedFileHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedFileHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedFileHolder.received_file_type_name = (TextView) convertView.findViewById(R.id.received_file_type_name);
		receivedFileHolder.received_file_name = (TextView) convertView.findViewById(R.id.received_file_name_tv);
		receivedFileHolder.received_file_size = (TextView) convertView.findViewById(R.id.received_file_size_tv);
		// The field download_received_file_status is filled from the shorter id download_status,
		// so the received file layout must use that exact id.
		receivedFileHolder.download_received_file_status = (TextView) convertView.findViewById(R.id.download_status);
		receivedFileHolder.group = convertView.findViewById(R.id.group);
		return receivedFileHolder;
	}

	/**
	 * Holds a single text view; the red-system row has no avatar, name or group.
	 */
	public static ChatItemViewHolder.RedSystemViewHolder getRedSystemViewHolder(View convertView)
	{
		ChatItemViewHolder.RedSystemViewHolder mRedSystemViewHolder = new ChatItemViewHolder().new RedSystemViewHolder();
		mRedSystemViewHolder.redContentText = (TextView) convertView.findViewById(R.id.red_content);
		return mRedSystemViewHolder;
	}

	/**
	 * The card holders use MaskImageView for the card's own avatar, separate from the
	 * RoundImageView sender avatar, so both ids must exist in the card layouts.
	 */
	public static ChatItemViewHolder.ReceivedCradViewHolder getReceivedCradViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedCradViewHolder receivedCradViewHolder = new ChatItemViewHolder().new ReceivedCradViewHolder();
		receivedCradViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedCradViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedCradViewHolder.received_crad_avatar = (MaskImageView) convertView.findViewById(R.id.received_crad_avatar);
		receivedCradViewHolder.received_crad_name_text = (TextView) convertView.findViewById(R.id.received_crad_name_tv);
		receivedCradViewHolder.received_crad_type_text = (TextView) convertView.findViewById(R.id.received_crad_type_text);
		receivedCradViewHolder.group = convertView.findViewById(R.id.group);
		return receivedCradViewHolder;
	}

	public static ChatItemViewHolder.SendCradViewHolder getSendCradViewHolder(View convertView)
	{
		ChatItemViewHolder.SendCradViewHolder sendCradViewHolder = new ChatItemViewHolder().new SendCradViewHolder();
		sendCradViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendCradViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendCradViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendCradViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendCradViewHolder.send_crad_avatar = (MaskImageView) convertView.findViewById(R.id.send_crad_avatar);
		sendCradViewHolder.send_crad_name_text = (TextView) convertView.findViewById(R.id.send_crad_name_tv);
		sendCradViewHolder.send_crad_type_text = (TextView) convertView.findViewById(R.id.send_crad_type_text);
		sendCradViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendCradViewHolder;
	}

	/**
	 * Only the money text is read besides sender avatar, name and group; the sent counterpart adds
	 * the loading and status views.
	 */
	public static ChatItemViewHolder.ReceivedRedViewHolder getReceivedRedViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedRedViewHolder receivedRedViewHolder = new ChatItemViewHolder().new ReceivedRedViewHolder();
		receivedRedViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedRedViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedRedViewHolder.received_money_content_tv = (TextView) convertView.findViewById(R.id.received_money_content_tv);
		receivedRedViewHolder.group = convertView.findViewById(R.id.group);
		return receivedRedViewHolder;
	}

	public static ChatItemViewHolder.SendRedViewHolder getSendRedViewHolder(View convertView)
	{
		ChatItemViewHolder.SendRedViewHolder sendRedViewHolder = new ChatItemViewHolder().new SendRedViewHolder();
		sendRedViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendRedViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendRedViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendRedViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendRedViewHolder.send_money_content_tv = (TextView) convertView.findViewById(R.id.send_money_content_tv);
		sendRedViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendRedViewHolder;
	}

	public static ChatItemViewHolder.ReceivedVideoChatViewHolder getReceivedVideoChatViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedVideoChatViewHolder receivedVideoChatViewHolder = new ChatItemViewHolder().new ReceivedVideoChatViewHolder();
		receivedVideoChatViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedVideoChatViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		// Video-chat rows reuse the plain text id received_text, so this field points at the same
		// kind of view that received text rows use for their message.
		receivedVideoChatViewHolder.received_video_chat_content = (TextView) convertView.findViewById(R.id.received_text);
		receivedVideoChatViewHolder.group = convertView.findViewById(R.id.group);
		return receivedVideoChatViewHolder;
	}

	public static ChatItemViewHolder.SendVideoChatViewHolder getSendVideoChatViewHolder(View convertView)
	{
		ChatItemViewHolder.SendVideoChatViewHolder sendVideoChatViewHolder = new ChatItemViewHolder().new SendVideoChatViewHolder();
		sendVideoChatViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendVideoChatViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendVideoChatViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendVideoChatViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		// The sent video-chat content likewise comes from sent_text, the id the sent text holder
		// also reads.
		sendVideoChatViewHolder.send_video_chat_content = (TextView) convertView.findViewById(R.id.sent_text);
		sendVideoChatViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendVideoChatViewHolder;
	}

	/**
	 * OA ids are not uniform: content and type end in _tv but title does not, while the sent OA
	 * title id does end in _tv.
	 */
	public static ChatItemViewHolder.ReceivedOAViewHolder getReceivedOAViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedOAViewHolder receivedOAViewHolder = new ChatItemViewHolder().new ReceivedOAViewHolder();
		receivedOAViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedOAViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedOAViewHolder.received_oa_content = (TextView) convertView.findViewById(R.id.received_oa_content_tv);
		receivedOAViewHolder.received_oa_iv = (MaskImageView) convertView.findViewById(R.id.received_oa_iv);
		receivedOAViewHolder.received_oa_title = (TextView) convertView.findViewById(R.id.received_oa_title);
		receivedOAViewHolder.received_oa_type = (TextView) convertView.findViewById(R.id.received_oa_type_tv);
		receivedOAViewHolder.group = convertView.findViewById(R.id.group);
		return receivedOAViewHolder;
	}

	public static ChatItemViewHolder.SendOAViewHolder getSendOAViewHolder(View convertView)
	{
		ChatItemViewHolder.SendOAViewHolder sendOAViewHolder = new ChatItemViewHolder().new SendOAViewHolder();
		sendOAViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendOAViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendOAViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendOAViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendOAViewHolder.send_oa_iv = (MaskImageView) convertView.findViewById(R.id.send_oa_iv);
		sendOAViewHolder.send_oa_content = (TextView) convertView.findViewById(R.id.send_oa_content_tv);
		sendOAViewHolder.send_oa_title = (TextView) convertView.findViewById(R.id.send_oa_title_tv);
		sendOAViewHolder.send_oa_type = (TextView) convertView.findViewById(R.id.send_oa_type_tv);
		sendOAViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendOAViewHolder;
	}

	/**
	 * Notice holders follow the OA shape without the image, reading content, title and type text
	 * views.
	 */
	public static ChatItemViewHolder.ReceivedOANoticeViewHolder getReceivedOANoticeViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedOANoticeViewHolder receivedOANoticeViewHolder = new ChatItemViewHolder().new ReceivedOANoticeViewHolder();
		receivedOANoticeViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedOANoticeViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedOANoticeViewHolder.received_oa_notice_content = (TextView) convertView.findViewById(R.id.received_notice_content_tv);
		receivedOANoticeViewHolder.received_oa_notice_title = (TextView) convertView.findViewById(R.id.received_notice_title);
		receivedOANoticeViewHolder.received_oa_notice_type = (TextView) convertView.findViewById(R.id.received_notice_type_tv);
		receivedOANoticeViewHolder.group = convertView.findViewById(R.id.group);
		return receivedOANoticeViewHolder;
	}

	public static ChatItemViewHolder.SendOANoticeViewHolder getSendOANoticeViewHolder(View convertView)
	{
		ChatItemViewHolder.SendOANoticeViewHolder sendOANoticeViewHolder = new ChatItemViewHolder().new SendOANoticeViewHolder();
		sendOANoticeViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendOANoticeViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendOANoticeViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendOANoticeViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendOANoticeViewHolder.send_oa_notice_content = (TextView) convertView.findViewById(R.id.send_notice_content_tv);
		sendOANoticeViewHolder.send_oa_notice_title = (TextView) convertView.findViewById(R.id.send_notice_title_tv);
		sendOANoticeViewHolder.send_oa_notice_type = (TextView) convertView.findViewById(R.id.send_notice_type_tv);
		sendOANoticeViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendOANoticeViewHolder;
	}

	/**
	 * The task holder reads eight views; start date, end date and grade are extra text views that
	 * the task layouts must define.
	 */
	public static ChatItemViewHolder.ReceivedOATaskViewHolder getReceivedOATaskViewHolder(View convertView)
	{
		ChatItemViewHolder.ReceivedOATaskViewHolder receivedOATaskViewHolder = new ChatItemViewHolder().new ReceivedOATaskViewHolder();
		receivedOATaskViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedOATaskViewHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedOATaskViewHolder.received_task_content = (TextView) convertView.findViewById(R.id.received_task_content_tv);
		receivedOATaskViewHolder.received_task_title = (TextView) convertView.findViewById(R.id.received_task_title);
		receivedOATaskViewHolder.received_task_type = (TextView) convertView.findViewById(R.id.received_task_type_tv);
		receivedOATaskViewHolder.received_task_start_date = (TextView) convertView.findViewById(R.id.received_task_start_date);
		receivedOATaskViewHolder.received_task_end_date = (TextView) convertView.findViewById(R.id.received_task_end_date);
		receivedOATaskViewHolder.received_task_grade = (TextView) convertView.findViewById(R.id.received_task_grade);
		receivedOATaskViewHolder.group = convertView.findViewById(R.id.group);
		return receivedOATaskViewHolder;
	}

	public static ChatItemViewHolder.SendOATaskViewHolder getSendOATaskViewHolder(View convertView)
	{
		ChatItemViewHolder.SendOATaskViewHolder sendOATaskViewHolder = new ChatItemViewHolder().new SendOATaskViewHolder();
		sendOATaskViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendOATaskViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendOATaskViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendOATaskViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendOATaskViewHolder.send_task_content = (TextView) convertView.findViewById(R.id.send_task_content_tv);
		sendOATaskViewHolder.send_task_title = (TextView) convertView.findViewById(R.id.send_task_title_tv);
		sendOATaskViewHolder.send_task_type = (TextView) convertView.findViewById(R.id.send_task_type_tv);
		sendOATaskViewHolder.send_task_grade = (TextView) convertView.findViewById(R.id.send_task_grade);
		sendOATaskViewHolder.send_task_start_date = (TextView) convertView.findViewById(R.id.send_task_start_date);
		sendOATaskViewHolder.send_task_end_date = (TextView) convertView.findViewById(R.id.send_task_end_date);
		sendOATaskViewHolder.group = convertView.findViewById(R.id.sent_group);
		return sendOATaskViewHolder;
	}

	/**
	 * Despite the Giro name this returns a ReceivedTransferViewHodler. The view lookups come
	 * first, then the listener is set on group, then the holder is tagged on the row.
	 */
	public static ChatItemViewHolder.ReceivedTransferViewHodler getGiroViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.ReceivedTransferViewHodler receivedGiroViewHodler = new ChatItemViewHolder().new ReceivedTransferViewHodler();
		receivedGiroViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedGiroViewHodler.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedGiroViewHodler.received_transfer_content_tv = (TextView) convertView.findViewById(R.id.received_transfer_content_tv);
		receivedGiroViewHodler.received_giro_source_tv = (TextView) convertView.findViewById(R.id.received_giro_source_tv);
		receivedGiroViewHodler.received_transfer_amount = (TextView) convertView.findViewById(R.id.received_transfer_amount);
		receivedGiroViewHodler.group = convertView.findViewById(R.id.group);
		// group must be found before this call; if the layout lacks R.id.group the lookup returns
		// null and this line throws NullPointerException. Setting a long-click listener also makes
		// the view long-clickable.
		receivedGiroViewHodler.group.setOnLongClickListener(mLongClickListener);
		// setTag keeps the holder on the row itself, so later getTag on the same view returns it;
		// any tag already on convertView is replaced.
		convertView.setTag(receivedGiroViewHodler);
		return receivedGiroViewHodler;
	}

	/**
	 * Same listener-and-tag sequence as the received transfer holder, but with sent ids, and group
	 * is taken from R.id.sent_group.
	 */
	public static ChatItemViewHolder.SendTransferViewHolder getSendTransferViewHolder(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.SendTransferViewHolder sendTransferViewHolder = new ChatItemViewHolder().new SendTransferViewHolder();
		sendTransferViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendTransferViewHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendTransferViewHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendTransferViewHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendTransferViewHolder.send_transfer_content_tv = (TextView) convertView.findViewById(R.id.send_transfer_content_tv);
		sendTransferViewHolder.send_transfer_amount_tv = (TextView) convertView.findViewById(R.id.send_transfer_amount_tv);
		sendTransferViewHolder.send_giro_source_tv = (TextView) convertView.findViewById(R.id.send_giro_source_tv);
		sendTransferViewHolder.group = convertView.findViewById(R.id.sent_group);
		// The long-click handler goes on the sent bubble container, not on convertView, so
		// long-pressing the avatar or empty row space does not trigger it.
		sendTransferViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendTransferViewHolder);
		return sendTransferViewHolder;
	}

	/**
	 * Crowdfund ids mix spellings (crowndfund for the memo, crownfund for the total), and both
	 * must match the layout exactly or the fields stay null.
	 */
	public static ChatItemViewHolder.ReceivedCrownFundViewHodler getReceivedCrownFundViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.ReceivedCrownFundViewHodler crownFundViewHodler = new ChatItemViewHolder().new ReceivedCrownFundViewHodler();
		crownFundViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		crownFundViewHodler.received_name = (TextView) convertView.findViewById(R.id.received_name);
		crownFundViewHodler.received_crowndfund_memo_tv = (TextView) convertView.findViewById(R.id.received_crowndfund_memo_tv);
		crownFundViewHodler.received_crownfund_total_money_tv = (TextView) convertView.findViewById(R.id.received_crownfund_total_money_tv);
		crownFundViewHodler.group = convertView.findViewById(R.id.group);
		// The same listener object can be shared by many rows; telling which row was pressed is
		// left to the listener, since only the group view is passed to it.
		crownFundViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(crownFundViewHodler);
		return crownFundViewHodler;
	}

	/**
	 * Sent crowdfund follows the common sent pattern plus the memo and total text views, then
	 * wires the listener and tag.
	 */
	public static ChatItemViewHolder.SendCrownFundViewHodler getSendCrownFundViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.SendCrownFundViewHodler sendCrownFundViewHodler = new ChatItemViewHolder().new SendCrownFundViewHodler();
		sendCrownFundViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendCrownFundViewHodler.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendCrownFundViewHodler.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendCrownFundViewHodler.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendCrownFundViewHodler.send_crowndfund_memo_tv = (TextView) convertView.findViewById(R.id.send_crowndfund_memo_tv);
		sendCrownFundViewHodler.send_crownfund_total_money_tv = (TextView) convertView.findViewById(R.id.send_crownfund_total_money_tv);
		sendCrownFundViewHodler.group = convertView.findViewById(R.id.sent_group);
		sendCrownFundViewHodler.group.setOnLongClickListener(mLongClickListener);
		// The tag is set after every field is filled, so a holder fetched with getTag is already
		// complete.
		convertView.setTag(sendCrownFundViewHodler);
		return sendCrownFundViewHodler;
	}

	/**
	 * The group's own avatar is a MaskImageView read from invitation_join_group_avatar, apart from
	 * the sender's RoundImageView avatar.
	 */
	public static ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler getReceivedInvitJoinGroupViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler invitJoinGroupViewHodler = new ChatItemViewHolder().new ReceivedInvitJoinGroupViewHodler();
		invitJoinGroupViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		invitJoinGroupViewHodler.received_name = (TextView) convertView.findViewById(R.id.received_name);
		invitJoinGroupViewHodler.received_invitation_join_group_desc = (TextView) convertView.findViewById(R.id.invitation_join_group_desc);
		invitJoinGroupViewHodler.received_invitation_join_group_avatar = (MaskImageView) convertView.findViewById(R.id.invitation_join_group_avatar);
		invitJoinGroupViewHodler.group = convertView.findViewById(R.id.group);
		invitJoinGroupViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(invitJoinGroupViewHodler);
		return invitJoinGroupViewHodler;
	}

	/**
	 * The sent invitation ids use the invi_ spelling while the received ones use invitation_, so
	 * the two layouts are not interchangeable.
	 */
	public static ChatItemViewHolder.SendInvitJoinGroupViewHodler getSendInvitJoinGroupViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.SendInvitJoinGroupViewHodler sendInvitJoinGroupViewHodler = new ChatItemViewHolder().new SendInvitJoinGroupViewHodler();
		sendInvitJoinGroupViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendInvitJoinGroupViewHodler.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendInvitJoinGroupViewHodler.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendInvitJoinGroupViewHodler.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendInvitJoinGroupViewHodler.send_invi_join_group_avatar = (MaskImageView) convertView.findViewById(R.id.send_invi_join_group_avatar);
		sendInvitJoinGroupViewHodler.send_invi_join_group_desc = (TextView) convertView.findViewById(R.id.send_invi_join_group_desc);
		sendInvitJoinGroupViewHodler.group = convertView.findViewById(R.id.sent_group);
		sendInvitJoinGroupViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendInvitJoinGroupViewHodler);
		return sendInvitJoinGroupViewHodler;
	}

	/**
	 * The sent funds holder adds only an amount text view to the common sent views.
	 */
	public static ChatItemViewHolder.SendReceiveFundsViewHodler getSendReceiveFundsViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.SendReceiveFundsViewHodler sendReceiveFundsViewHodler = new ChatItemViewHolder().new SendReceiveFundsViewHodler();
		sendReceiveFundsViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendReceiveFundsViewHodler.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendReceiveFundsViewHodler.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendReceiveFundsViewHodler.send_status = (ImageView) convertView.findViewById(R.id.send_status);

		sendReceiveFundsViewHodler.send_receive_funds_amount_tv = (TextView) convertView.findViewById(R.id.send_receive_funds_amount_tv);

		sendReceiveFundsViewHodler.group = convertView.findViewById(R.id.sent_group);
		sendReceiveFundsViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendReceiveFundsViewHodler);
		return sendReceiveFundsViewHodler;
	}

	/**
	 * The received funds holder reads only the amount beside the sender views, and, like every
	 * listener-taking method here, it needs R.id.group to exist before the listener is set.
	 */
	public static ChatItemViewHolder.ReceivedReceiveFundsViewHodler getReceivedReceiveFundsViewHodler(View convertView, OnLongClickListener mLongClickListener)
	{
		ChatItemViewHolder.ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler = new ChatItemViewHolder().new ReceivedReceiveFundsViewHodler();
		receivedReceiveFundsViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedReceiveFundsViewHodler.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedReceiveFundsViewHodler.received_receive_funds_amount = (TextView) convertView.findViewById(R.id.received_receive_funds_amount);
		receivedReceiveFundsViewHodler.group = convertView.findViewById(R.id.group);
		// If the caller passes null as the listener, setOnLongClickListener clears any handler on
		// group rather than failing.
		receivedReceiveFundsViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedReceiveFundsViewHodler);
		return receivedReceiveFundsViewHodler;
	}
}
