package utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtility {

    /** Hour of the day at which the daily MI sync reminder fires. */
    private static final int MI_SYNC_NOTIFICATION_HOUR = 20;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public String getCurrentDate() {
        return dayFormat.format(new Date());
    }

    /** First day of the current week, Monday as in the profile's week labels, yyyy-MM-dd. */
    public String getWeekStartDate() {
        return dayFormat.format(weekStart().getTime());
    }

    /** Last day of the current week, six days after its start. */
    public String getWeekEndDate() {
        Calendar calendar = weekStart();
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return dayFormat.format(calendar.getTime());
    }

    public String getMonthStartDate() {
        return dayFormat.format(monthStart(0).getTime());
    }

    public String getMonthEndDate() {
        Calendar calendar = monthStart(1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dayFormat.format(calendar.getTime());
    }

    /** First day of the month six months before the current one. */
    public String getSixMonthPreviousDate() {
        return dayFormat.format(monthStart(-6).getTime());
    }

    /** Last day of the month before the current one. */
    public String getLastMonthEndDate() {
        Calendar calendar = monthStart(0);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dayFormat.format(calendar.getTime());
    }

    /**
     * Short names of the six months before the month of the given yyyy-MM-dd date, latest
     * first: for 2020-07-15, Jun, May, Apr, Mar, Feb, Jan.
     */
    public ArrayList<String> getMonthArray(String date) {
        ArrayList<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        for (int i = 0; i < 6; i++) {
            calendar.add(Calendar.MONTH, -1);
            months.add(monthFormat.format(calendar.getTime()));
        }
        return months;
    }

    /** Short month name of a yyyy-MM-dd date; empty when it cannot be read. */
    public String getMonthName(String date) {
        return reformat(date, "MMM");
    }

    /** Short weekday name of a yyyy-MM-dd date; empty when it cannot be read. */
    public String getWeekDayName(String date) {
        return reformat(date, "EEE");
    }

    /** Day of the month of a yyyy-MM-dd date; 0 when it cannot be read. */
    public int getNumericalDay(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat.parse(date));
            return calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Week of the month by day number: days 1-7 are week 1, 8-14 week 2, up to week 5. */
    public int getWeekOfMonth(int day) {
        return (day - 1) / 7 + 1;
    }

    private String reformat(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(dayFormat.parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    private Calendar weekStart() {
        Calendar calendar = Calendar.getInstance();
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -back);
        return calendar;
    }

    private Calendar monthStart(int monthsAhead) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsAhead);
        return calendar;
    }

    /**
     * The date, read and written with the given format, moved by the given number of days. Text
     * the format cannot read is returned unchanged.
     */
    public static String getModifiedDate(String date, int days, SimpleDateFormat format) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Reads a UTC time written as yyyy-MM-dd'T'HH:mm:ss'Z' and writes it in the device's time
     * zone as yyyy/MM/dd HH:mm a. Text it cannot read is returned unchanged.
     */
    public static String getLocalDateTimeFromUTC(String utcDate) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm a", Locale.getDefault());
        try {
            return localFormat.format(utcFormat.parse(utcDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return utcDate;
        }
    }

    /**
     * Parses an ISO 8601 date or date-time, with or without fraction and zone; null when none of
     * the forms fit.
     */
    public static Date convertISO8601ToDate(String isoDate) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setLenient(false);
                return format.parse(isoDate);
            } catch (ParseException | IllegalArgumentException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * The next MI_SYNC_NOTIFICATION_HOUR o'clock from now: today's when it is still ahead,
     * else tomorrow's.
     */
    public static long getMISyncNotificationInitialTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, MI_SYNC_NOTIFICATION_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
