/*
 * Reuses the send-location screen to pick an attendance location, changing only the titles and
 * returning the raw Baidu coordinates and the address in place of the converted ones.
 */
package com.brivalio.qiyunxinim.activity.map.baidu;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.sict.heshiuniversity.R;

/**
 * 考勤的地点选择：同发送位置，"确定" 以百度坐标 latitude、longitude 和 address 返回
 */
public class LocationActivtiy extends LocationReportActivity {

	@Override
	protected void initView() {
		// This must run first so the map and title views exist before the titles are overwritten.
		super.initView();
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_location);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
	}

	@Override
	protected Intent result(LatLng point, String address) {
		return new Intent().putExtra("latitude", point.latitude).putExtra("longitude", point.longitude)
				.putExtra("address", address);
	}
}
