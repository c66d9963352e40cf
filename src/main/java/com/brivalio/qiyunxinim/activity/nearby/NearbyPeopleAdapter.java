/*
 * Fills nearby-people rows from QYXUserEntity objects with a display name, distance text,
 * signature, sex icon and avatar. Row views are reused through a holder kept in each view's tag.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class NearbyPeopleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<QYXUserEntity> arrayList;

	public NearbyPeopleAdapter(Context _Context, ArrayList<QYXUserEntity> _ArrayList) {
		inflater = LayoutInflater.from(_Context);
		arrayList = _ArrayList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view makes no getView or getItem calls; both of
		// those assume a non-null list.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyViewHolder holder;
		QYXUserEntity qyxUserEntity = arrayList.get(position);
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the row's layout params
			// from the XML without adding the row to the list itself.
			convertView = inflater.inflate(R.layout.item_nearby_layout, parent, false);
			holder = new NearbyViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.geodistance = (TextView) convertView.findViewById(R.id.geodistance);
			holder.signature_tv = (TextView) convertView.findViewById(R.id.signature_tv);
			holder.avatar_iv = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
			holder.sex_iv = (ImageView) convertView.findViewById(R.id.sex_iv);
			convertView.setTag(holder);
		} else {
			holder = (NearbyViewHolder) convertView.getTag();
		}
		// A remark name saved for this contact, if any, is shown in place of the nickname.
		String name = QYXApplication.config.getFriendsRemarkName(qyxUserEntity.custid);
		if (TextUtils.isEmpty(name)) {
			holder.name_tv.setText(qyxUserEntity.nickname);
		} else {
			holder.name_tv.setText(name);
		}
		// idenum carries the distance text and realname carries the signature, as filled by
		// GetNearByPeopleInvokeItem.
		holder.geodistance.setText(qyxUserEntity.idenum);
		// Visibility is set in both branches, so a recycled row never keeps a previous user's
		// signature showing.
		if (!TextUtils.isEmpty(qyxUserEntity.realname)) {
			holder.signature_tv.setText(qyxUserEntity.realname);
			holder.signature_tv.setVisibility(View.VISIBLE);
		} else {
			holder.signature_tv.setVisibility(View.GONE);
		}
		// Only sex 1 shows the man icon. Any other value shows the woman icon, including 0 and a
		// missing value, which is parsed as 0.
		if (qyxUserEntity.sex == 1) {
			holder.sex_iv.setImageResource(R.drawable.icon_man);
		} else {
			holder.sex_iv.setImageResource(R.drawable.icon_woman);
		}
		holder.avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(qyxUserEntity.custid, 1));
		return convertView;
	}

	private class NearbyViewHolder {
		private TextView name_tv;
		private TextView geodistance;
		private TextView signature_tv;
		private ImageView sex_iv;
		private RoundImageView avatar_iv;
	}
}
