/*
 * Lets the user pick another group member to mention and returns that member's nick name to the
 * caller. The screen first shows members from the local database, then replaces them with the list
 * the server returns. Both lists pass through showMembers, which drops the current user and
 * refills the one shared members list. The adapter and the click listener read that same list, so
 * a row's position is its index there.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.IGetGroupMembersListener;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 选一个群成员来 @：先列本地成员，再换成服务器的成员表；点一行以 "cust_name" 返回其群昵称
 */
public class GroupMemberActivity extends BaseActivity {
	/**
	 * The only backing list for the adapter and the click handler. showMembers refills it in place
	 * rather than replacing it, so the adapter never holds a stale reference.
	 */
	private final ArrayList<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	private String groupId;
	private ListView listView;
	private MemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		QYXApplication.getInstance().addActivity(this);
		groupId = getIntent().getStringExtra("group_id");
		initView();
		initListener();
		backListener(null);
		// Long.parseLong throws NumberFormatException if the "group_id" extra is missing or not
		// numeric. The local members are shown first so the list isn't empty while the server call
		// runs.
		showMembers(new GroupMemberManager().queryAll(Long.parseLong(groupId)));
		GroupTalkEntity group = new GroupTalkDbManager().queryGroupByGroupId(Long.parseLong(groupId));
		// If the group isn't in the local database, an empty creator id is sent. A null server
		// result leaves the locally loaded members on screen.
		new GroupMangerHandler().getGroupMembers(groupId, group == null ? "" : group.creator_cust_id,
				new IGetGroupMembersListener() {
					@Override
					public void getGroupMembers(ArrayList<GroupMemberEntity> members_list) {
						if (members_list != null) {
							showMembers(members_list);
						}
					}
				});
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_at_member);
		listView = (ListView) findViewById(R.id.group_member_list);
		adapter = new MemberAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes members directly because the adapter serves members in order,
				// and getItemId is just the position.
				setResult(RESULT_OK, new Intent().putExtra("cust_name", members.get(position).nick_name));
				finish();
			}
		});
	}

	/** 不列出自己 */
	private void showMembers(ArrayList<GroupMemberEntity> list) {
		members.clear();
		for (GroupMemberEntity member : list) {
			// cust_id is joined with "" so it is compared as a string with the current user's id;
			// for example, 1024 becomes "1024".
			if (!("" + member.cust_id).equals(QYXApplication.getCustId())) {
				members.add(member);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when the ListView has no recycled one. Recycled rows get
				// their avatar and name overwritten below.
				convertView = LayoutInflater.from(GroupMemberActivity.this).inflate(R.layout.item_group_member, parent, false);
			}
			GroupMemberEntity member = members.get(position);
			((RoundImageView) convertView.findViewById(R.id.member_avatar_iv)).SetUrl(
					APIConfiguration.getAvatarUrlNormal("" + member.cust_id, 1));
			((TextView) convertView.findViewById(R.id.member_name_tv)).setText(member.nick_name);
			return convertView;
		}
	}
}
