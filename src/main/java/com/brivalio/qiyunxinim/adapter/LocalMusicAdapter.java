/*
 * Base list adapter over SendFile rows. Each row shows an icon, the name, the size with an
 * optional date, and a check mark taken from is_selected. Subclasses override isFolder to turn
 * rows into folder rows with no size and no check box.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 本地文件列表（音乐，也是已下载文件和文件夹列表的底子）：名称、大小与日期，单选打勾；行对象即 SendFile
 */
public class LocalMusicAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, so setSelectedItem changes the caller's SendFile
	 * objects.
	 */
	private final ArrayList<SendFile> list;

	public LocalMusicAdapter(Context context, ArrayList<SendFile> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 选中一行，其余取消 */
	public void setSelectedItem(int position) {
		// Clearing every row first keeps at most one row marked; the position must be in range, or
		// get throws.
		for (SendFile file : list) {
			file.is_selected = 0;
		}
		list.get(position).is_selected = 1;
		notifyDataSetChanged();
	}

	/** 文件夹行：不显示大小，不能勾选 */
	protected boolean isFolder(SendFile file) {
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_send_file, parent, false);
		}
		SendFile file = list.get(position);
		boolean folder = isFolder(file);
		((ImageView) convertView.findViewById(R.id.send_file_icon_iv)).setImageResource(
				folder ? R.drawable.icon_folder : R.drawable.icon_file);
		((TextView) convertView.findViewById(R.id.send_file_name_tv)).setText(file.fileName);
		TextView info = (TextView) convertView.findViewById(R.id.send_file_info_tv);
		info.setVisibility(folder ? View.GONE : View.VISIBLE);
		// With a date, the info reads size, two spaces, date; with an empty date it is the size
		// alone.
		info.setText(TextUtils.isEmpty(file.fileAddDate) ? file.fileSize : file.fileSize + "  " + file.fileAddDate);
		ImageView check = (ImageView) convertView.findViewById(R.id.send_file_check_iv);
		// Visibility is set both ways on every bind because a recycled row may come from the other
		// kind.
		check.setVisibility(folder ? View.GONE : View.VISIBLE);
		check.setImageResource(file.is_selected == 1 ? R.drawable.icon_checked : R.drawable.icon_uncheck);
		return convertView;
	}
}
