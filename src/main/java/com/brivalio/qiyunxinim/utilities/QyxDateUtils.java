package com.brivalio.qiyunxinim.utilities;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists: message times and week days, in the device's language.
 */
public class QyxDateUtils {

	/**
	 * A message time: "HH:mm" today, week day and time within the last week, otherwise the date
	 * (with the year when not this year) and time.
	 */
	public static String generateDateTimeString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = (Calendar) now.clone();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		String pattern;
		if (!then.before(today)) {
			pattern = "HH:mm";
		} else if (today.getTimeInMillis() - then.getTimeInMillis() < 6 * 24 * 3600 * 1000L) {
			pattern = "EEEE HH:mm";
		} else {
			String skeleton = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MMMd" : "yMMMd";
			pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton) + " HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** The week day of the calendar's date, e.g. "星期三". */
	public static String getWeekDateString(Calendar calendar) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
	}
}
