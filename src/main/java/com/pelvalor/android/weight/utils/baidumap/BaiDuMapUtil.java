/*
 * Applies a closed-form offset between GCJ-02 and BD-09. It treats longitude as x and latitude as
 * y, adjusts the point's radius and angle by small sine and cosine terms, and adds or removes a
 * fixed 0.006 latitude and 0.0065 longitude.
 */
package com.pelvalor.android.weight.utils.baidumap;

/**
 * Converts between GCJ-02 (Gaode / Google China) and BD-09 (Baidu) coordinates; both take and
 * return {latitude, longitude}.
 */
public class BaiDuMapUtil {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static double[] gaodeToBaidu(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	public static double[] baiduToGaode(double lat, double lng) {
		// Removes the fixed offset first, then subtracts the corrections; these are computed from
		// the shifted point, so the round trip is close but not exact.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
