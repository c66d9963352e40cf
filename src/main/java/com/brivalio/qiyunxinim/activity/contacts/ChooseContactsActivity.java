/*
 * Builds a pickable list from FriendDB.getFriends() and hands it to ChooseGroupMemberAdapter.
 * Friends whose cust_id is in the "arraylist" extra are marked fixed with status 3. In card mode a
 * tap returns that friend at once, and the title button is hidden. Otherwise taps toggle the other
 * rows between status 1 and 2. The title count and the confirm button both read the status-2 rows
 * through picked(). onCreate must run initView before initListener and initData, because both use
 * the views that initView finds.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.group.ChooseGroupMemberAdapter;
import com.brivalio.qiyunxinim.activity.label.CreateLabelActivity;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Picks friends from the local friend list.
 * "isChooseCrad": one tap returns RESULT_OK with "selectedUser" (FriendEntity).
 * "isAddLabel": several picks; with "arraylist" (the label's members, shown fixed) the new picks
 * go back as "labelMembers", without it they open CreateLabelActivity as a new label's members.
 */
public class ChooseContactsActivity extends BaseActivity {
	private ListView listView;
	private TextView rightTv;
	private ChooseGroupMemberAdapter adapter;
	/**
	 * Rows in list order, indexed by the click position in onItemClick; the adapter is built over
	 * this same list, so status changes made here show after notifyDataSetChanged.
	 */
	private ArrayList<SelectedFriendEntity> friends = new ArrayList<SelectedFriendEntity>();
	private boolean isChooseCrad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_contacts_layout);
		// Read before initView, which uses it to hide the confirm button in card mode.
		isChooseCrad = getIntent().getBooleanExtra("isChooseCrad", false);
		initView();
		initListener();
		backListener(null);
		// Runs last because it needs listView from initView; the item listener only touches
		// adapter at click time, after this has set it.
		initData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_contacts);
		rightTv = (TextView) findViewById(R.id.title_right_tv);
		rightTv.setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(isChooseCrad ? View.GONE : View.VISIBLE);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectedFriendEntity item = friends.get(position);
				if (isChooseCrad) {
					setResult(RESULT_OK, new Intent().putExtra("selectedUser", item.friend));
					finish();
				} else if (item.selectedStatus != 3) {
					// 2 becomes 1, and any other status (except 3) becomes 2; for example 2, then
					// 1, then 2 again on three taps.
					item.selectedStatus = item.selectedStatus == 2 ? 1 : 2;
					adapter.notifyDataSetChanged();
					int count = picked().size();
					// With two picks the button reads the sure text followed by "(2)"; with none
					// it goes back to the plain text.
					rightTv.setText(count == 0 ? getString(R.string.sure) : getString(R.string.sure) + "(" + count + ")");
				}
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<FriendEntity> picked = picked();
				if (picked.isEmpty()) {
					QYXApplication.showToast(R.string.list_is_empty);
				} else if (getIntent().hasExtra("arraylist")) {
					setResult(RESULT_OK, new Intent().putExtra("labelMembers", picked));
					finish();
				} else {
					// With no existing label, the picks start a new one in CreateLabelActivity,
					// and this screen closes.
					startActivity(new Intent(ChooseContactsActivity.this, CreateLabelActivity.class).putExtra("labelMembers", picked));
					finish();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// Null when the extra is absent, which leaves fixedIds empty and every friend pickable.
		ArrayList<FriendEntity> fixed = (ArrayList<FriendEntity>) getIntent().getSerializableExtra("arraylist");
		ArrayList<String> fixedIds = new ArrayList<String>();
		if (fixed != null) {
			for (FriendEntity f : fixed) {
				fixedIds.add(f.cust_id);
			}
		}
		for (FriendEntity f : FriendDB.getFriends()) {
			SelectedFriendEntity item = new SelectedFriendEntity(f);
			// contains is a linear scan, so the cost grows with friends times fixed members.
			if (fixedIds.contains(f.cust_id)) {
				item.selectedStatus = 3;
			}
			friends.add(item);
		}
		adapter = new ChooseGroupMemberAdapter(this, friends);
		listView.setAdapter(adapter);
		// The empty-state text shows only when FriendDB returned no friends.
		findViewById(R.id.no_data_tv).setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds a new list on each call from the status-2 rows only, so fixed (3) and unpicked rows
	 * are never returned.
	 */
	private ArrayList<FriendEntity> picked() {
		ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
		for (SelectedFriendEntity item : friends) {
			if (item.selectedStatus == 2) {
				list.add(item.friend);
			}
		}
		return list;
	}
}
