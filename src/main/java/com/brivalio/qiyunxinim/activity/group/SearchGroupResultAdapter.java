/*
 * Backs the group search result list by holding a list of GroupTalkEntity rows. Each row shows the
 * group's avatar, its name, its member count as "has/max" and an admin marker. The owning screen
 * replaces the list with setData for a new first page and appends later pages with addData. Both
 * call notifyDataSetChanged so the list redraws. getView reuses recycled rows through a view
 * holder stored in each row's tag.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchGroupResultAdapter extends BaseAdapter {
	/**
	 * Kept as the reference passed in, so addData appends into the caller's own list.
	 */
	private ArrayList<GroupTalkEntity> groups;
	LayoutInflater inflater;

	public SearchGroupResultAdapter(Context mContext, ArrayList<GroupTalkEntity> _groups) {
		inflater = LayoutInflater.from(mContext);
		this.groups = _groups;
	}

	/**
	 * Appends one page of results; the list must already be non-null.
	 */
	public void addData(ArrayList<GroupTalkEntity> _groups) {
		groups.addAll(_groups);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list; null is accepted and makes getCount return 0.
	 */
	public void setData(ArrayList<GroupTalkEntity> _groups) {
		groups = _groups;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entity typed as Serializable, or the Integer 0 when there is no list.
		return groups == null ? 0 : (Serializable) groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return groups == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupTalkEntity groupTalk = groups.get(position);
		MyGroupsViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// holder kept in its tag.
		if(convertView ==null){
			holder = new MyGroupsViewHolder();
			convertView = inflater.inflate(R.layout.search_groups_list_item, parent, false);
			holder.iv = (RoundImageView) convertView.findViewById(R.id.my_groups_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.my_groups_name);
			holder.size = (TextView) convertView.findViewById(R.id.group_size);
			holder.joinStatus = (TextView) convertView.findViewById(R.id.join_status);
			convertView.setTag(holder);
		}else{
			holder = (MyGroupsViewHolder) convertView.getTag();
		}
		holder.name.setText(groupTalk.group_name);
		holder.iv.SetUrl(APIConfiguration.getAvatarUrlNormal(groupTalk.group_id + "", 2));
		// For example, has_count 12 and max_count 200 show as "12/200".
		holder.size.setText(groupTalk.has_count + "/" + groupTalk.max_count);
		// Both branches set visibility because recycled rows would otherwise keep the previous
		// group's state. INVISIBLE keeps the marker's space, so rows stay aligned.
		if(groupTalk.is_admin == 1){
			holder.joinStatus.setVisibility(View.VISIBLE);
		}else{
			holder.joinStatus.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the four child views of one row.
	 */
	class MyGroupsViewHolder {
		private RoundImageView iv;
		private TextView name;
		private TextView size;
		private TextView joinStatus;
	}
}
