/*
 * Feeds one emoji page's cells to a grid. Each position shows the image of cells[position] in an
 * item_emoji_cell view, and the delete label shows only for a cell whose code is null or empty.
 */
package com.brivalio.qiyunxinim.panel.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.sict.heshiuniversity.R;

/**
 * The cells of one emoji panel page; a cell with an empty code is the delete cell.
 */
public class EmojiGridAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Emoji[] cells;

	public EmojiGridAdapter(Context context, Emoji[] cells) {
		this.inflater = LayoutInflater.from(context);
		this.cells = cells;
	}

	@Override
	public int getCount() {
		return cells.length;
	}

	@Override
	public Emoji getItem(int position) {
		return cells[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated once per cell and reused by the grid after that.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_emoji_cell, parent, false);
		}
		Emoji emoji = cells[position];
		((ImageView) convertView.findViewById(R.id.emoji_iv)).setImageResource(emoji.resId);
		// Visibility is set both ways because a recycled view may come from the other kind of
		// cell.
		convertView.findViewById(R.id.emoji_delete_tv).setVisibility(
				TextUtils.isEmpty(emoji.text) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
