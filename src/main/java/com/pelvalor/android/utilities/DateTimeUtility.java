/*
 * Wraps a Date in a Calendar using the default time zone and locale, so its fields can be read.
 */
package com.pelvalor.android.utilities;

import java.util.Calendar;
import java.util.Date;

/** 日期转换 */
public class DateTimeUtility {

    public static Calendar convertDateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
