/*
 * Builds a date and/or time picker dialog on top of MyDialog.Builder and hands the chosen values
 * to the listener as text. The constructor only stores presets and flags. showDialog creates both
 * pickers every time, applies any preset that is in range, stacks the requested pickers vertically
 * and sets them as the dialog content. On confirm, values are read back from both pickers
 * whichever were shown, so a hidden picker contributes its initial value: today's date or the
 * current time unless preset.
 */
package com.brivalio.qiyunxinim.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.brivalio.qiyunxinim.callback.IDateDailogListener;
import com.sict.heshiuniversity.R;

import java.util.Locale;

/**
 * Picks a date and / or a time. Preset values of -1 are left at now; month is zero-based. The
 * listener gets (year, month 1-12, day, hour, minute) as two-digit texts ("2024", "05", "03",
 * "08", "30").
 */
public class MyDateDialog {
	/**
	 * Presets: month is zero-based as DatePicker expects, and negative values mean no preset.
	 */
	private final int year, month, day, hour, minute;
	private final Context context;
	private final boolean hasTime, hasDate;
	private final IDateDailogListener listener;

	public MyDateDialog(int year, int month, int day, int hour, int minute, Context context,
			boolean hasTime, boolean hasDate, IDateDailogListener listener) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.context = context;
		this.hasTime = hasTime;
		this.hasDate = hasDate;
		this.listener = listener;
	}

	public void showDialog() {
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		// The date preset applies only when all three parts are valid and day is positive, so
		// (2024, 4, 0) leaves the picker on today's date.
		if (year >= 0 && month >= 0 && day > 0) {
			datePicker.updateDate(year, month, day);
		}
		timePicker.setIs24HourView(true);
		// Hour and minute are preset only together; a single -1 leaves both at the current time.
		if (hour >= 0 && minute >= 0) {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.VERTICAL);
		if (hasDate) {
			pickers.addView(datePicker);
		}
		if (hasTime) {
			pickers.addView(timePicker);
		}
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setContentView(pickers);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses before reporting, so the listener runs with the dialog already
				// closing.
				dialog.dismiss();
				// Month is shifted from 0-11 to 1-12 and padded, so picker month 4 becomes "05".
				// The year is passed unpadded.
				listener.OnDailogChick(String.valueOf(datePicker.getYear()), twoDigits(datePicker.getMonth() + 1),
						twoDigits(datePicker.getDayOfMonth()), twoDigits(timePicker.getCurrentHour()),
						twoDigits(timePicker.getCurrentMinute()));
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Pads to at least two digits with a fixed locale so the digits stay ASCII, e.g. 7 -> "07" and
	 * 12 -> "12".
	 */
	private static String twoDigits(int value) {
		return String.format(Locale.US, "%02d", value);
	}
}
