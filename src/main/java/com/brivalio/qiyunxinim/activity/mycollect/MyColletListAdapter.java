/*
 * Binds a list of collected items to rows in three layouts: plain text, a single image, and an
 * image with a title. getItemViewType picks a row's layout from the item's moduleid and imgurl.
 * getView then inflates or reuses a row of that layout and keeps a holder in the row's tag. It
 * fills the shared author, time and avatar views through the common holder base, then the views
 * that only that layout has. setData and addData change the backing list and refresh the list
 * view.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class MyColletListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list object is stored as is, so later changes the caller makes to it show up in
	 * the rows after the next refresh. getCount and getItem assume it is non-null.
	 */
	private ArrayList<MyCollect> arrayList;
	private Context context;
	private Emoji mEmoji;

	public MyColletListAdapter(Context _Context, ArrayList<MyCollect> _ArrayList) {
		inflater = LayoutInflater.from(_Context);
		arrayList = _ArrayList;
		context = _Context;
		mEmoji = new Emoji();
	}

	public void setData(ArrayList<MyCollect> _ArrayList) {
		this.arrayList = _ArrayList;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to whichever list is currently held, which is the object passed to the constructor
	 * or to setData, so that caller-owned list grows too.
	 */
	public void addData(ArrayList<MyCollect> _ArrayList) {
		this.arrayList.addAll(_ArrayList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public MyCollect getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These are the view-type indexes returned to the list view. The list view only hands a
	 * recycled row back to a position of the same type.
	 */
	private final int COLLECT_TEXT = 0;
	private final int COLLECT_IMAGE = 1;
	private final int COLLECT_MOVEMENT = 2;

	@Override
	public int getItemViewType(int position) {
		MyCollect myCollect = arrayList.get(position);
		int type = myCollect.moduleid;
		// moduleid 103 is first rewritten from imgurl and then runs through the switch below like
		// any other value. With an image it becomes 2 and returns COLLECT_IMAGE; with an empty
		// imgurl it becomes 1, matches no case and returns COLLECT_TEXT.
		if (type == 103) {
			if (TextUtils.isEmpty(myCollect.imgurl)) {
				type = COLLECT_IMAGE;
			} else {
				type = COLLECT_MOVEMENT;
			}
		}
		// Example: moduleid 2 gives the image layout, 113 gives the layout with a title, and any
		// other value, such as 0, gives the text layout.
		switch (type) {
		case 2:
			return COLLECT_IMAGE;
		case 113:
			return COLLECT_MOVEMENT;
		default:
			return COLLECT_TEXT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The list view requires every value from getItemViewType to be below this count. The
		// types returned here are 0 to 2.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCollectViewHodler baseCollectViewHodler = new BaseCollectViewHodler();
		TextCollectViewHodler textCollectViewHodler = null;
		ImageCollectViewHodler imageCollectViewHodler = null;
		MovementCollectViewHolder movementCollectViewHolder = null;
		MyCollect myCollect = arrayList.get(position);
		// The type decides which layout to inflate and which holder class a reused row's tag is
		// cast to. The cast holds because the list view only passes back rows created for the same
		// type.
		int type = this.getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case COLLECT_TEXT:
				textCollectViewHodler = new TextCollectViewHodler();
				convertView = inflater.inflate(R.layout.collect_list_item_text, null);
				textCollectViewHodler.collect_textview = (TextView) convertView
						.findViewById(R.id.collet_content);
				textCollectViewHodler.from_cust_name = (TextView) convertView
						.findViewById(R.id.from_cust_name);
				textCollectViewHodler.collect_time = (TextView) convertView
						.findViewById(R.id.collect_time);
				textCollectViewHodler.from_cust_avatar = (RoundedImageView) convertView
						.findViewById(R.id.from_cust_avatar);
				convertView.setTag(textCollectViewHodler);
				break;
			case COLLECT_IMAGE:
				imageCollectViewHodler = new ImageCollectViewHodler();
				convertView = inflater.inflate(R.layout.collect_list_item_image, null);
				imageCollectViewHodler.collect_imageview = (MaskImageView) convertView
						.findViewById(R.id.collect_iv);
				imageCollectViewHodler.from_cust_name = (TextView) convertView
						.findViewById(R.id.from_cust_name);
				imageCollectViewHodler.collect_time = (TextView) convertView
						.findViewById(R.id.collect_time);
				imageCollectViewHodler.from_cust_avatar = (RoundedImageView) convertView
						.findViewById(R.id.from_cust_avatar);
				convertView.setTag(imageCollectViewHodler);
				break;
			case COLLECT_MOVEMENT:
				movementCollectViewHolder = new MovementCollectViewHolder();
				convertView = inflater.inflate(R.layout.collect_list_item_movement, null);
				movementCollectViewHolder.movementIv = (MaskImageView) convertView
						.findViewById(R.id.movement_iv);
				movementCollectViewHolder.from_cust_name = (TextView) convertView
						.findViewById(R.id.from_cust_name);
				movementCollectViewHolder.movementTv = (TextView) convertView
						.findViewById(R.id.movement_title);
				movementCollectViewHolder.collect_time = (TextView) convertView
						.findViewById(R.id.collect_time);
				movementCollectViewHolder.from_cust_avatar = (RoundedImageView) convertView
						.findViewById(R.id.from_cust_avatar);
				convertView.setTag(movementCollectViewHolder);
				break;
			}
		} else {
			switch (type) {
			case COLLECT_TEXT:
				textCollectViewHodler = (TextCollectViewHodler) convertView.getTag();
				break;
			case COLLECT_IMAGE:
				imageCollectViewHodler = (ImageCollectViewHodler) convertView.getTag();
				break;
			case COLLECT_MOVEMENT:
				movementCollectViewHolder = (MovementCollectViewHolder) convertView.getTag();
				break;
			}
		}
		// Every holder class extends BaseCollectViewHodler, so the tag can be read as the base
		// class to fill author name, time and avatar for all three layouts in one place.
		baseCollectViewHodler = (BaseCollectViewHodler) convertView.getTag();
		if (baseCollectViewHodler != null) {
			baseCollectViewHodler.from_cust_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
					myCollect.fcustid, 1));
			baseCollectViewHodler.from_cust_name.setText(myCollect.author);
			baseCollectViewHodler.collect_time.setText(myCollect.createtime);
		}
		// The fields specific to each layout are set on every call, reused rows included, so
		// nothing from a previous item stays visible.
		switch (type) {
		case COLLECT_TEXT:
			// The content goes through the Emoji helper, built once in the constructor, before it
			// is displayed.
			textCollectViewHodler.collect_textview.setText(mEmoji.getSpannedRate(
					myCollect.content, context, 2));
			break;
		case COLLECT_IMAGE:
			imageCollectViewHodler.collect_imageview.SetUrl(myCollect.imgurl);
			break;
		case COLLECT_MOVEMENT:
			movementCollectViewHolder.movementIv.SetUrl(myCollect.imgurl);
			movementCollectViewHolder.movementTv.setText(myCollect.title);
			break;
		}
		return convertView;
	}

	/**
	 * Holds the views common to all three row layouts; each layout's holder adds its own extra
	 * views.
	 */
	private class BaseCollectViewHodler {
		TextView from_cust_name;
		TextView collect_time;
		RoundedImageView from_cust_avatar;
	}

	private class TextCollectViewHodler extends BaseCollectViewHodler {
		private TextView collect_textview;
	}

	private class ImageCollectViewHodler extends BaseCollectViewHodler {
		private MaskImageView collect_imageview;
	}

	private class MovementCollectViewHolder extends BaseCollectViewHodler {
		private MaskImageView movementIv;
		private TextView movementTv;
	}
}
