/*
 * Supplies one grid or list cell per AppEntity, showing its logo through MaskImageView.SetUrl and
 * its title as text. Cells are recycled: a new layout is inflated only when the framework offers
 * no convertView, and the looked-up child views ride along in the view's tag.
 */
package com.brivalio.qiyunxinim.activity.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class OaModuleAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Held by reference to the caller's list, so later edits to that list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<AppEntity> arrayList = null;
	
	public OaModuleAdapter(final Context mContext,
			final ArrayList<AppEntity> mArrayList)
	{
		arrayList = mArrayList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount()
	{
		// A null list is treated as empty, so the view asks for no cells.
		return arrayList == null ? 0 : arrayList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return arrayList == null ? null : arrayList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids are not stable across list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OaModuleViewHodler mViewHodler = null;
		// First use of a cell: inflate it without attaching it to the parent, look up both
		// children once, and store them in the tag for reuse.
		if (convertView == null)
		{
			mViewHodler = new OaModuleViewHodler();
			convertView = mLayoutInflater.inflate(
					R.layout.item_oa_module_layout, parent, false);
			mViewHodler.resouceImage = (MaskImageView) convertView
					.findViewById(R.id.oa_module_type_iv);
			mViewHodler.resouceText = (TextView) convertView
					.findViewById(R.id.oa_module_type_tv);
			convertView.setTag(mViewHodler);
		}
		else
		{
			mViewHodler = (OaModuleViewHodler) convertView.getTag();
		}
		// Both views are refreshed on every call, because a recycled cell still shows its previous
		// item.
		mViewHodler.resouceImage.SetUrl(arrayList.get(position).logo);
		mViewHodler.resouceText.setText(arrayList.get(position).title);
		return convertView;
	}
	
	private class OaModuleViewHodler
	{
		private MaskImageView resouceImage;
		private TextView resouceText;
	}
}
