/*
 * Shows a Baidu map, gets one location fix, centres the map on it and fills in an address. A tap
 * on the title's right button then returns the point and address to the caller. The address comes
 * from the fix when it carries one; otherwise a reverse geocode callback fills it in later. point
 * stays null until a fix arrives, and the send tap checks for that. Subclasses change the returned
 * extras by overriding result.
 */
package com.brivalio.qiyunxinim.activity.map.baidu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.sict.heshiuniversity.R;

/**
 * 发送位置：地图定位到当前位置并取地址；"发送" 以 locationlat、locationlng（国测局坐标，消息里存的就是它）和 addr 返回
 */
public class LocationReportActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView addressTv;
	/** 百度坐标的当前位置，定位到之前为 null */
	private LatLng point;
	private String address = "";
	/** 逆地理编码，用到时才创建 */
	private GeoCoder coder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		// 地图控件需要先初始化 SDK
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_report);
		initView();
		initListener();
		backListener(null);
		locate();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.send_location);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send_file);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		addressTv = (TextView) findViewById(R.id.location_address_tv);
		mMapView = (MapView) findViewById(R.id.location_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 16 is set before any fix. Later, newLatLng only moves the centre and keeps this
		// zoom.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16f));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This covers both a failed location and one still pending. In either case nothing
				// is returned.
				if (point == null) {
					QYXApplication.showToast(R.string.location_failed);
					return;
				}
				// address may still be "" if the reverse geocode hasn't answered yet.
				setResult(RESULT_OK, result(point, address));
				finish();
			}
		});
	}

	/** 返回给调用方的数据 */
	protected Intent result(LatLng point, String address) {
		// BaiDuMapUtil converts the Baidu point. Index 0 is stored as latitude and index 1 as
		// longitude.
		double[] latLng = BaiDuMapUtil.baiduToGaode(point.latitude, point.longitude);
		return new Intent().putExtra("locationlat", latLng[0]).putExtra("locationlng", latLng[1])
				.putExtra("addr", address);
	}

	private void locate() {
		QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				// The fix can arrive after the user has left the screen. The map and views are not
				// touched then.
				if (isFinishing()) {
					return;
				}
				point = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(point.latitude)
						.longitude(point.longitude).build());
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
				if (!TextUtils.isEmpty(location.getAddrStr())) {
					showAddress(location.getAddrStr());
				} else {
					// The geocoder is created once, on the first fix without an address, and then
					// reused. Its listener is this activity, so the answer arrives in
					// onGetReverseGeoCodeResult.
					if (coder == null) {
						coder = GeoCoder.newInstance();
						coder.setOnGetGeoCodeResultListener(LocationReportActivity.this);
					}
					coder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
				}
			}

			@Override
			public void onFail() {
				addressTv.setText(R.string.location_failed);
			}
		});
	}

	private void showAddress(String addr) {
		address = addr;
		addressTv.setText(addr);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// This overwrites the address the send tap returns.
		showAddress(result.getAddress());
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The geocoder, if one was created, is released and cleared before the map view is
		// destroyed.
		if (coder != null) {
			coder.destroy();
			coder = null;
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
}
