/*
 * Lists user search results. Each QYXUserEntity's avatar, nickname and signature are bound into a
 * recycled row found through its view holder tag. The list is kept as passed, and the class has no
 * setter to replace it.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class SearchResultUserListAdatper extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<QYXUserEntity> list;
	
	public SearchResultUserListAdatper(Context context, ArrayList<QYXUserEntity> _list) {
		mInflater = LayoutInflater.from(context);
		list = _list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QYXUserEntity user = list.get(position);
		UserViewHodler holder;
		if (convertView == null) {
			holder = new UserViewHodler();
			// Inflated with no parent, so the root layout parameters from the XML are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.user_list_item_layout, null);
			
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_signature = (TextView) convertView.findViewById(R.id.user_signature);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHodler) convertView.getTag();
		}
		
		// Kind 1 is the value these adapters pass for a single user's avatar; only group chats use
		// 2.
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid,1));
		holder.name.setText(user.nickname);	
		holder.user_signature.setText(user.signature);
		return convertView;
	}
	
	class UserViewHodler {
		private RoundImageView avatar;
		private TextView name;
		private TextView user_signature;

	}
}
