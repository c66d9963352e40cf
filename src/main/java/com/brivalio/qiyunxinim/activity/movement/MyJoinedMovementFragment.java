/*
 * Shows a paged, pull-to-refresh list of movements fetched through MovementHandler for the
 * logged-in customer, and opens MovementDetailActivity for a tapped item. Creating the view,
 * pulling down and receiving ACTION_REFRESH_MOVEMENT all reset page to 1 and fetch again, while
 * pulling up raises page and fetches the next one. Each asynchronous result stops both list
 * indicators, then replaces the adapter's data for page 1 or appends it for later pages. The page
 * field is shared by these triggers and the callback, which reads it only when the result arrives.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 我参加的活动
 *
 */
public class MyJoinedMovementFragment extends Fragment implements RefreshListView.IRefreshListViewListener {
	/**
	 * Current 1-based page; reset to 1 by refresh, view creation and the receiver, raised by
	 * onLoadMore before fetching, and lowered again when a later page fails.
	 */
	private int page = 1;
	/**
	 * Kept across onCreateView calls so the list is inflated and wired to its listeners only once
	 * per fragment instance.
	 */
	private View view;
	private RefreshListView listview;
	private MovementBroadcastReceiver broadcastReceiver;
	private MovementHandler movementHandler = new MovementHandler();
	/**
	 * Built on the first successful page-1 result and reused after that, so a reload replaces its
	 * data instead of creating a new adapter.
	 */
	private MovementListAdapter adapter =null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_xlistview_layout, null);
			initView();
			initListener();
		}
		// A kept view may still be attached to its previous container, and a view that has a
		// parent cannot be returned for a new one, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
		
		// Reloads from the first page each time the view is created.
		page = 1;
		getData();
		return view;
	}
	
	private void initView() {
		this.listview = (RefreshListView) view.findViewById(R.id.listview);
	}
	
	private void initListener() {
		// Load-more starts enabled; getData turns it off when a later page comes back empty and on
		// again after each successful page-1 load.
		listview.setPullLoadEnable(true);
		listview.setRefreshListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list view's own adapter; a null item opens nothing.
				MovementEntity movement = (MovementEntity) parent.getAdapter().getItem(position);
				
				if (movement != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("movementId", movement.movementId);
					// Only the movement id is passed to the detail screen, under the key
					// "movementId".
					ActivityHandle.startActivity(getActivity(), MovementDetailActivity.class, bundle, -1);
				}
			}
		});
	}

	private void getData() {
		// The first argument, 2, is the only difference from the published-movements fragment,
		// which passes 3 with the same customer id.
		movementHandler.getMovementList(2, page, QYXApplication.getCustId(), new MovementHandler.IGetMovementListResultListener() {

			@Override
			public void onResult(int status,String message, ArrayList<MovementEntity> movementList) {
				// Indicators are stopped before the status check so a failed request does not
				// leave the header or footer spinning.
				onLoad();
				if (status == 0) {
					// page is read when the result arrives, so it holds the value set by the last
					// trigger: after a refresh it is 1 and setData replaces the list, after
					// load-more from page 1 it is 2 and addData appends.
					if (page == 1) {
						if(adapter == null){
							adapter = new MovementListAdapter(getActivity(), movementList);
						}else{
							adapter.setData(movementList);
						}
						// setAdapter runs on every page-1 success, even when the existing adapter
						// only had its data replaced.
						listview.setAdapter(adapter);
						listview.setPullLoadEnable(true);
					} else {
						if (movementList != null && movementList.size() > 0) {
							adapter.addData(movementList);
						} else {
							// A null or empty later page ends the list: page keeps that number
							// (for example 3) and load-more stays off until the next page-1
							// success.
							listview.setPullLoadEnable(false);
						}
					}
				} else if (page > 1) {
					// A failed later page is requested again on the next load-more.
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
		// The null check keeps repeated onResume calls from registering the receiver more than
		// once.
		if(broadcastReceiver == null){
			broadcastReceiver = new MovementBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastAction.ACTION_REFRESH_MOVEMENT);
			QYXApplication.registerAppReceiver(getActivity(), broadcastReceiver, filter);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if(broadcastReceiver != null){
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	private class MovementBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action triggers a reload from page 1; any other action is ignored.
			if(intent.getAction().equals(BroadcastAction.ACTION_REFRESH_MOVEMENT)){
				page = 1;
				getData();
			}
		}
	}
}
