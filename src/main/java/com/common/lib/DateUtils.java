/*
 * Does time arithmetic and formatting on epoch milliseconds, reached through a lazily created
 * singleton or the static formatter.
 */
package com.common.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Every time value is epoch milliseconds.
 */
public class DateUtils {

    private static DateUtils instance;

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * Whole minutes from start to end.
     */
    public int minuteDifference(long start, long end) {
        // Integer division truncates toward zero: 150000 ms gives 2, and an end 90000 ms before
        // the start gives -1.
        return (int) ((end - start) / 60000L);
    }

    public String formatTime(long millis, String pattern) {
        return formatTimestamp(millis, pattern);
    }

    public static String formatTimestamp(long millis, String pattern) {
        // A new formatter is built on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
