package com.pelvalor.android.weight.utils.baidumap;

import com.baidu.location.BDLocation;

/**
 * Result of a one-shot location request, delivered on the UI thread.
 */
public interface IGetLocationListener {
	void onSuccess(BDLocation location);

	void onFail();
}
