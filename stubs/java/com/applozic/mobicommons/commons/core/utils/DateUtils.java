// Stand-in for Applozic's date formatting helper.
package com.applozic.mobicommons.commons.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Formats a millisecond timestamp as a local date and time, e.g. "05 Mar 2020 04:30 PM". */
    public static String getDate(long timeInMillis) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(timeInMillis));
    }
}
