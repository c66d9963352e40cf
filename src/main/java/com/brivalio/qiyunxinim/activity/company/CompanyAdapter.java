/*
 * Binds enterprise rows for the company lists. In choose mode every row shows a check icon, ticked
 * only for the enterprise whose id matches the configured selected company. Otherwise the check is
 * hidden, and rows whose isadmin is 1 show a manage button that opens ManagerCompanyActivity with
 * that row's entid and entname.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 企业列表适配器。选择模式下勾出当前选中的企业；否则企业的创建者在行上有"管理"，打开 ManagerCompanyActivity
 * */
public class CompanyAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CompanyEntity> mArrayList = null;
	private boolean is_choose = false;

	public CompanyAdapter(Context _Context, ArrayList<CompanyEntity> _ArrayList, boolean _is_choose) {
		mContext = _Context;
		mArrayList = _ArrayList;
		is_choose = _is_choose;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so getView is never asked for a row of it.
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_layout, parent, false);
		}
		final CompanyEntity mCompanyEntity = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(mCompanyEntity.entname);

		ImageView selected_iv = (ImageView) convertView.findViewById(R.id.selected_iv);
		// Visibility and image are set on each bind, because convertView may be a recycled row
		// still in another row's state.
		selected_iv.setVisibility(is_choose ? View.VISIBLE : View.GONE);
		selected_iv.setImageResource(mCompanyEntity.entid == QYXApplication.config.getSelectedCompanyId()
				? R.drawable.icon_checked : R.drawable.icon_uncheck);

		View manager_tv = convertView.findViewById(R.id.manager_tv);
		manager_tv.setVisibility(!is_choose && mCompanyEntity.isadmin == 1 ? View.VISIBLE : View.GONE);
		// The listener is attached again on each bind so it captures this row's entity, not the
		// one the recycled view showed last.
		manager_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerCompanyActivity.class);
				intent.putExtra("entid", mCompanyEntity.entid);
				intent.putExtra("entname", mCompanyEntity.entname);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
