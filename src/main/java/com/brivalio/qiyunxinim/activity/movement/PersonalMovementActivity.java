/*
 * Shows a paged, pull-to-refresh list of movements belonging to the customer whose id arrives in
 * the intent extra "cust_id", and opens MovementDetailActivity for a tapped item. Pull-down resets
 * page to 1 and reloads; pull-up raises page and loads the next one, and each result stops both
 * indicators before replacing or appending the adapter data. The activity adds itself to
 * QYXApplication in onCreate and removes itself in onDestroy. There is no broadcast receiver, so
 * apart from the first load in onCreate it reloads only on pull-down.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 某个用户的活动列表
 *
 */
public class PersonalMovementActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {
	/**
	 * 1-based page read by the asynchronous callback; refresh sets it to 1, load-more raises it, a
	 * failed later page lowers it.
	 */
	private int page = 1;
	/**
	 * Taken from the "cust_id" extra and passed unchanged to the request; it is null if the extra
	 * is absent.
	 */
	private String cust_id;
	private RefreshListView listview;
	private MovementHandler movementHandler = new MovementHandler();
	/**
	 * Created on the first successful page-1 result, then reused with setData or addData.
	 */
	private MovementListAdapter adapter =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_xlist_layout);
		cust_id = getIntent().getStringExtra("cust_id");
		initView();
		initListener();
		backListener(null);
		
		// The first load runs once here, after the list and its listeners exist.
		getData();
	}
	
	@Override
	protected void initView() {
		this.listview = (RefreshListView) findViewById(R.id.discover_listview);
		
		((TextView)findViewById(R.id.title_textview)).setText(R.string.movement);
	}
	
	@Override
	protected void initListener() {
		// Load-more starts on and is turned off when a later page comes back null or empty.
		listview.setPullLoadEnable(true);
		listview.setRefreshListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MovementEntity movement = (MovementEntity) parent.getAdapter().getItem(position);
				
				if (movement != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("movementId", movement.movementId);
					ActivityHandle.startActivity(PersonalMovementActivity.this, MovementDetailActivity.class, bundle, -1);
				}
			}
		});
	}

	private void getData() {
		// Passes 1 as the first argument and the customer id from the intent, where the fragments
		// pass the logged-in customer's id.
		movementHandler.getMovementList(1, page, cust_id, new MovementHandler.IGetMovementListResultListener() {

			@Override
			public void onResult(int status,String message, ArrayList<MovementEntity> movementList) {
				onLoad();
				if (status == 0) {
					// For example, after one load-more page is 2, so the result is appended; after
					// a refresh it is 1 and replaces the list.
					if (page == 1) {
						if(adapter == null){
							adapter = new MovementListAdapter(PersonalMovementActivity.this, movementList);
						}else{
							adapter.setData(movementList);
						}
						listview.setAdapter(adapter);
						listview.setPullLoadEnable(true);
					} else {
						if (movementList != null && movementList.size() > 0) {
							adapter.addData(movementList);
						} else {
							// Marks the end of the list; page keeps the number of the empty page
							// until the next refresh.
							listview.setPullLoadEnable(false);
						}
					}
				} else if (page > 1) {
					// A failed later page is requested again on the next load-more; a failed page
					// 1 leaves page at 1.
					page--;
				}
			}
		});
	}
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
