/*
 * Adapter that shows each tag as its name followed by its member count in parentheses, reusing row
 * views through a holder stored in the view tag. It keeps the caller's list reference, so changes
 * to that list appear after notifyDataSetChanged.
 */
package com.brivalio.qiyunxinim.activity.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class LabelListAdapter extends BaseAdapter {

	private ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	private LayoutInflater layoutInflater;

	public LabelListAdapter(Context _Context, ArrayList<LabelEntity> _ArrayLis) {
		arrayList = _ArrayLis;
		layoutInflater = LayoutInflater.from(_Context);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList == null ? null : arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift when entries are removed.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		LabelEntity labelEntity = arrayList.get(arg0);
		labelViewHodler viewHodler = null;
		if (arg1 == null) {
			viewHodler = new labelViewHodler();
			arg1 = layoutInflater.inflate(R.layout.item_label_layout, arg2, false);
			viewHodler.nameTv = (TextView) arg1.findViewById(R.id.label_name_tv);
			arg1.setTag(viewHodler);
		} else {
			viewHodler = (labelViewHodler) arg1.getTag();
		}
		// For example, a tag named Family with three members reads "Family(3)".
		viewHodler.nameTv.setText(labelEntity.labelName + "(" + labelEntity.arrayList.size() + ")");
		return arg1;
	}

	private class labelViewHodler {
		private TextView nameTv;
	}

}
