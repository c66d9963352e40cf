/*
 * Lists people near the device. On create it asks the location helper for a position and then
 * searches with no sex filter. The title bar's right button opens the bottom filter dialog, whose
 * choices re-run the search for one sex or for all, or clear the user's stored location and close
 * the screen on success. Each successful search sets a new adapter holding the results, and
 * tapping a row opens that user's detail screen. A loading view shows while a location or search
 * request is pending, and myHandler hides it when the search ends either way.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.nearby.ClearLocationInvokeItem.ClearLocationInvokeItemResult;
import com.brivalio.qiyunxinim.activity.nearby.GetNearByPeopleInvokeItem.GetNearByPeopleInvokeItemResult;
import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

/**
 * 附近的人
 */
public class NearByPeopelActivity extends BaseActivity {

	private View loading_layout;
	private ListView listView;
	private LinearLayout can_not_location_layout;
	/**
	 * Set only by the location callback, as decimal strings. Until then they are null, and getData
	 * sends whatever they hold.
	 */
	private String lLatitude;
	private String lLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		// initView has to run before initListener, which attaches a listener to the listView it
		// finds, and before getLoaction, which shows loading_layout.
		initView();
		initListener();
		this.backListener(null);
		getLoaction();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.people_nearby);
		listView = (ListView) findViewById(R.id.listview);
		loading_layout = findViewById(R.id.loading);
		can_not_location_layout = (LinearLayout) findViewById(R.id.can_not_location_layout);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.screen);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BottomDialogNearBy.showBottomDialog(NearByPeopelActivity.this,
						new IPopupWindowListener() {
							@Override
							public void itemClick(int position) {
								// Maps the dialog codes to searches: 1 searches with sex 0, 2 with
								// sex 1, 3 with -1 for no filter, and 4 clears the location
								// instead. The adapter draws sex 1 with the man icon and any other
								// value with the woman icon.
								if (position == 1) {
									getData(0);
								} else if (position == 2) {
									getData(1);
								} else if (position == 3) {
									getData(-1);
								} else if (position == 4) {
									clearLocation();
								}
							}
						});
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's getItem returns the QYXUserEntity at that position, and its custid
				// picks the user whose details are opened.
				QYXUserEntity qyxUserEntity = (QYXUserEntity) parent.getAdapter().getItem(position);
				if (qyxUserEntity != null) {
					ActivityHandle.startUserDetailActivity(NearByPeopelActivity.this,
							qyxUserEntity.custid);
				}
			}
		});

	}

	/**
	 * sex is 0 or 1 to filter, or -1 for no filter. The search uses whatever coordinates the
	 * location callback last stored.
	 */
	private void getData(int sex) {
		loading_layout.setVisibility(View.VISIBLE);
		GetNearByPeopleInvokeItem item = new GetNearByPeopleInvokeItem(lLongitude, lLatitude, sex);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean bGetDataByCache,
							String cachePath) {
						// The loading view is hidden by a message to myHandler on both success and
						// failure, so it does not stay up after a search ends.
						myHandler.sendEmptyMessage(1);
						GetNearByPeopleInvokeItem invokeItem = (GetNearByPeopleInvokeItem) httpInvokeItem;
						GetNearByPeopleInvokeItemResult result = invokeItem.getOutput();
						// A null result or a non-zero status leaves the current list as it was.
						if (result != null && result.status == 0) {
							NearbyPeopleAdapter adapter = new NearbyPeopleAdapter(
									NearByPeopelActivity.this, result.arrayList);
							listView.setAdapter(adapter);
						}
					}

					@Override
					public void OnProgress(long totalSize, long currSize) {
					}

					@Override
					public void OnFail(boolean bGetDataByCache, String strText) {
						myHandler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * On status 0 the activity finishes. A failed request or any other status leaves the screen
	 * open and shows nothing.
	 */
	private void clearLocation() {
		ClearLocationInvokeItem item = new ClearLocationInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean bGetDataByCache,
							String cachePath) {
						ClearLocationInvokeItem invokeItem = (ClearLocationInvokeItem) httpInvokeItem;
						ClearLocationInvokeItemResult result = invokeItem.getOutput();
						if (result != null && result.status == 0) {
							finish();
						}
					}

					@Override
					public void OnProgress(long totalSize, long currSize) {
					}

					@Override
					public void OnFail(boolean bGetDataByCache, String strText) {
					}
				});
	}

	/**
	 * Message 1 hides the loading view; any other code is ignored.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 1:
				if (null != loading_layout) {
					loading_layout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

			return false;
		}
	});

	/**
	 * Shows the loading view until the location and the search finish. If the location fails, it
	 * hides the loading view and shows the cannot-locate layout instead.
	 */
	private void getLoaction() {
		loading_layout.setVisibility(View.VISIBLE);
		QYXApplication.getInstance().GetBaiduLoacationUtil()
				.getGoogleLoaction(new IGetLocationListener() {
					@Override
					public void onSuccess(BDLocation bdLocation) {
						// The coordinates are kept as strings because the search sends them as
						// text request parameters.
						lLatitude = bdLocation.getLatitude() + "";
						lLongitude = bdLocation.getLongitude() + "";
						if (TextUtils.isEmpty(lLatitude) || TextUtils.isEmpty(lLongitude)) {
							can_not_location_layout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							getData(-1);
						}
					}

					@Override
					public void onFail() {
						loading_layout.setVisibility(View.GONE);
						can_not_location_layout.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application stops tracking this screen once
		// it is destroyed.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
