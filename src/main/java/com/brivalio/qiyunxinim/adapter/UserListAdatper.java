/*
 * Binds FriendEntity rows to an avatar and a name, showing the remark name when one is set and the
 * nickname otherwise. setData swaps in a whole new list. addData appends to the current list in
 * place, so the appended items also land in whatever list the caller supplied earlier.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class UserListAdatper extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<FriendEntity> list;

	public UserListAdatper(Context context, ArrayList<FriendEntity> _list) {
		mInflater = LayoutInflater.from(context);
		this.list = _list;
	}

	/**
	 * Appends into the stored list itself, so a list must already have been supplied by the
	 * constructor or setData; a null list throws NullPointerException here.
	 */
	public void addData(ArrayList<FriendEntity> _list) {
		this.list.addAll(_list);
		this.notifyDataSetChanged();
	}
	
	public void setData(ArrayList<FriendEntity> _list){
		this.list=_list;
		this.notifyDataSetChanged();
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendEntity user = list.get(position);
		UserViewHodler holder;
		if (convertView == null) {
			holder = new UserViewHodler();
			// Inflated against parent with attachToRoot false, so the row keeps the list's layout
			// params.
			convertView = mInflater.inflate(R.layout.user_list_item_layout,
					parent, false);

			// Only the avatar and name are looked up, although the search-result adapter inflates
			// the same layout. Here the signature view keeps its inflated content.
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHodler) convertView.getTag();
		}
		// Kind 1 is the avatar value the adapters use for a single user; only group chats pass 2.
		String url = APIConfiguration.getAvatarUrlNormal(user.cust_id,1);
		holder.avatar.SetUrl(url);
		if(!TextUtils.isEmpty(user.remarks_name)){
			holder.name.setText(user.remarks_name);
		}
		else {
			holder.name.setText(user.nick_name);
		}

		return convertView;
	}

	class UserViewHodler {
		private RoundImageView avatar;
		private TextView name;

	}
}
