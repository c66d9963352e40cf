package com.pelvalor.android.weight.utils.baidumap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * One-shot location from Baidu's LocationClient, whose fix is in Baidu coordinates (BD-09).
 */
public class BaiduLoacationUtil {
	private static BaiduLoacationUtil instance;
	private final LocationClient client = new LocationClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized BaiduLoacationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduLoacationUtil();
		}
		return instance;
	}

	/** The fix in Baidu coordinates (for the Baidu map). */
	public void getLoaction(IGetLocationListener listener) {
		locate(listener, false);
	}

	/** The fix in GCJ-02 coordinates (Gaode / Google China), the ones the app sends and stores. */
	public void getGoogleLoaction(IGetLocationListener listener) {
		locate(listener, true);
	}

	private void locate(final IGetLocationListener listener, final boolean gcj02) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation fix = client.getLastKnownLocation();
				if (fix == null) {
					listener.onFail();
					return;
				}
				if (gcj02) {
					double[] latLng = BaiDuMapUtil.baiduToGaode(fix.getLatitude(), fix.getLongitude());
					fix = new BDLocation(latLng[0], latLng[1], fix.getAddrStr());
				}
				listener.onSuccess(fix);
			}
		});
	}
}
