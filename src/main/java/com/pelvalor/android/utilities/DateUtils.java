/*
 * Reads the wall clock as milliseconds or as whole seconds since the Unix epoch.
 */
package com.pelvalor.android.utilities;

/** 当前时间 */
public class DateUtils {

    public static long getCurrentMills() {
        return System.currentTimeMillis();
    }

    public static long getCurrentSeconds() {
        // Integer division truncates: 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }
}
