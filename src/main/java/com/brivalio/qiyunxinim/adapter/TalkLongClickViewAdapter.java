/*
 * Supplies the rows of the menu shown when a message is long-pressed. Each row is a single
 * TextView filled from a TalkLongClickViewEntity's resourceId. The constructor's list replaces the
 * field's initial empty list and is kept by reference. Views are recycled through a holder stored
 * in the row's tag.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.entities.TalkLongClickViewEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/*
 * 当前页面Adapter，主要作为绑定消息类型列表，供用户长按时选择消息信息菜单项
 * 
 * */
public class TalkLongClickViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;

	/**
	 * Public and held by reference, so callers can change the menu items directly. If a null list
	 * is passed in, getCount reports 0, but getView indexes it without a check.
	 */
	public ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
	
	public TalkLongClickViewAdapter(Context _Context,ArrayList<TalkLongClickViewEntity> _arrayList){
		arrayList = _arrayList;
		mLayoutInflater = LayoutInflater.from(_Context);
	}
	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkLongClickViewEntity mTalkLongClickViewEntity = arrayList.get(position);
		TalkLongClickViewHodler clickViewHodler;
		if (convertView == null) {
			clickViewHodler = new TalkLongClickViewHodler();
			// Inflated with no parent, so the item's root layout params from the XML are not
			// applied against the list.
			convertView = mLayoutInflater.inflate(R.layout.custom_contenxt_menu_item, null);
			clickViewHodler.name_textview = (TextView)convertView.findViewById(R.id.type_name);
			convertView.setTag(clickViewHodler);
		}else {
			clickViewHodler = (TalkLongClickViewHodler)convertView.getTag();
		}
		// resourceId goes straight to setText, so its declared type decides which setText overload
		// runs, and therefore whether the value is shown as text or looked up as a string
		// resource.
		clickViewHodler.name_textview.setText(mTalkLongClickViewEntity.resourceId);
		return convertView;
	}

	private class TalkLongClickViewHodler{
		private TextView name_textview;
	}
}
