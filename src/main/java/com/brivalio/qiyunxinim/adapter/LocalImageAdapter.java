/*
 * Grid adapter over one album's photo items. getView inflates a cell or reuses one, sets its check
 * icon from the single selected index, and passes the image view and item to
 * CameraActivity.showThumb.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

/**
 * 一个相册的图片格子，单选打勾；缩略图在后台解码，复用的格子不接收迟到的缩略图
 */
public class LocalImageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final PhotoAibum aibum;
	/**
	 * -1 means no cell is checked. Only one index is kept, so checking one cell unchecks the rest.
	 */
	private int selected = -1;

	public LocalImageAdapter(Context context, PhotoAibum aibum) {
		inflater = LayoutInflater.from(context);
		this.aibum = aibum;
	}

	public void setSelectImage(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null album counts as empty, but getItem and getView still require it to be set.
		return aibum == null ? 0 : aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
		}
		final PhotoItem item = aibum.getBitList().get(position);
		((ImageView) convertView.findViewById(R.id.photo_check_iv)).setImageResource(
				position == selected ? R.drawable.icon_checked : R.drawable.icon_uncheck);
		CameraActivity.showThumb((ImageView) convertView.findViewById(R.id.photo_iv), item, item.getPath());
		return convertView;
	}
}
