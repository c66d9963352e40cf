/*
 * Helpers for the external storage root path, which ends in a separator so callers can append
 * names, and for converting dp to pixels.
 */
package com.qiyunxin.android.http.common;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/** 系统相关工具：外部存储根目录、dp 换算 */
public class SystemUtil {
	/** 外部存储根目录，以分隔符结尾 */
	public static String GetExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static int Dip2Px(float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 10dp at density
		// 1.5 gives 15.5, which becomes 15.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
