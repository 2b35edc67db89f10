/*
 * Each getter reads a fresh Calendar in the default time zone, so separate calls made around
 * midnight can mix two days.
 */
package com.ixsanex.sdk.utils;

import java.util.Calendar;

/**
 * Today's date on the phone (month 1 to 12).
 */
public class CurrentDate {
    private static final CurrentDate instance = new CurrentDate();

    public static CurrentDate getInstance() {
        return instance;
    }

    public int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar counts months from 0; adding 1 turns January into 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
