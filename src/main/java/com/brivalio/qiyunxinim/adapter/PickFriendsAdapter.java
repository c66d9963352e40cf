/*
 * Backs a friend-picker list in which each row shows a friend's avatar, a display name and a check
 * icon chosen from a per-friend status code. The adapter keeps the caller's SelectedFriendEntity
 * list by reference. setSelectUser changes status codes inside that list and then redraws, so the
 * caller sees the new codes too. isSelected reads the same codes back by cust_id. getView turns
 * each code into one of three icons.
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

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class PickFriendsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * May be null. getCount, getItem and getItemId guard against null, but setSelectUser,
	 * isSelected and getView index or iterate it directly.
	 */
	private ArrayList<SelectedFriendEntity> list;
	
	public PickFriendsAdapter(Context _mContext,ArrayList<SelectedFriendEntity> _list){
		mInflater = LayoutInflater.from(_mContext);
		this.list = _list;
	}
	public void setData(ArrayList<SelectedFriendEntity> _list){
		this.list=_list;
		this.notifyDataSetChanged();
	}
	/**
	 * Updates only the first entry whose cust_id matches, using the status codes described on
	 * isSelected. If nothing matches, no entry changes, but the list still redraws.
	 */
	public void setSelectUser(String custId,int _selectedStatus){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).friend.cust_id.equals(custId)) {
				list.get(i).selectedStatus=_selectedStatus;
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	// 1 = not selected, 2 = selected, anything else = not selectable
	public int isSelected(String custId){
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).friend.cust_id.equals(custId)) {
				return list.get(i).selectedStatus;
			}
		}
		// An unknown custId is reported as 1, the same as an unselected friend, so a caller cannot
		// tell a missing friend from an unticked one.
		return 1;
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
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedFriendEntity selectedFriendEntity = list.get(position);
		final PickFriendsViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.pick_friends_list_item_layout, null);
			holder = new PickFriendsViewHolder();
			
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.friend_avatar_iv);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (PickFriendsViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty treats a null or empty remark name alike, so either falls back to the
		// nickname.
		if(!TextUtils.isEmpty(selectedFriendEntity.friend.remarks_name)){
			holder.name.setText(selectedFriendEntity.friend.remarks_name);
		}
		else {
			holder.name.setText(selectedFriendEntity.friend.nick_name);
		}
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(selectedFriendEntity.friend.cust_id,1));
		// Status 2 draws a tick and 1 draws an empty box. Any other value, for example 0 or 3,
		// draws the gray icon. Every branch sets an image, so a recycled row never keeps the
		// previous friend's icon.
		if (selectedFriendEntity.selectedStatus==2) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_checked);
		} else if (selectedFriendEntity.selectedStatus==1) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_uncheck);
		}
		else {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_gray);
		}
		return convertView;
	}
	
	private class PickFriendsViewHolder {
		private MaskImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;

	}

}
