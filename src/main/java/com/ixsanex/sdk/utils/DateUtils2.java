package com.ixsanex.sdk.utils;

import java.util.Locale;

/**
 * Date helpers for the yyyy-MM-dd strings the SDK exchanges.
 */
public class DateUtils2 {
    private static final DateUtils2 instance = new DateUtils2();

    public static DateUtils2 getInstance() {
        return instance;
    }

    public static String formatTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * True when the day of date (yyyy-MM-dd, optionally followed by a time) lies from startDate on
     * and before endDate, or on endDate too when endInclusive is set.
     */
    public boolean isInRange(String date, String startDate, String endDate, boolean endInclusive) {
        if (date == null || date.length() < 10) {
            return false;
        }
        String day = date.substring(0, 10);
        int toEnd = day.compareTo(endDate);
        return day.compareTo(startDate) >= 0 && (toEnd < 0 || (endInclusive && toEnd == 0));
    }
}
