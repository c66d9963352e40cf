package com.brivalio.qiyunxinim.widget;

import android.app.Activity;

import com.brivalio.qiyunxinim.callback.IDateDailogListener;

/**
 * Picks a date and a time to the minute; the listener gets (year, month, day, hour, minute).
 */
public class MyMinuteDateDialog extends MyDateDialog {

	public MyMinuteDateDialog(int year, int month, int day, Activity activity, IDateDailogListener listener) {
		super(year, month, day, -1, -1, activity, true, true, listener);
	}
}
