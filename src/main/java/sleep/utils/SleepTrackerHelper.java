/*
 * Static helpers behind the sleep tracker. Sleep start and finish times live as integer
 * preferences, with -1 meaning unset. Daily alarms are armed from those times, Sleep event rows
 * and SleepInfo rows are kept in AppDatabase, and a private config.txt file serves as a text log.
 * The getters fall back to a 23:00 start and a 7:00 finish, and every alarm, label and date helper
 * goes through them, so times must be saved before alarms are armed. getSleepDuration groups
 * stored ST, PC and ET events into sessions and sums them, while getSleepDataModel turns SleepInfo
 * rows into upload models.
 */
package sleep.utils;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import application.MyApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import model.ConfigureSleepTrackerModel;
import model.SleepActivity;
import model.SleepActivityDataModel;

import sleep.db.AppDatabase;
import sleep.db.Sleep;
import sleep.db.SleepInfo;
import sleep.receiver.SleepFinishAlarmReceiver;
import sleep.receiver.SleepStartAlarmReceiver;


import utils.SharedDatabase;

public class SleepTrackerHelper {
    public static final String TAG = SleepTrackerHelper.class.getSimpleName();

    public static final String DATE_FORMAT = "dd MMM yyyy";

    /**
     * Z emits and parses a numeric offset such as +0530.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Here the Z is a literal letter, so callers must set the UTC zone on the formatter
     * themselves, as sleepTime does.
     */
    public static final String UTC_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String HOUR_FORMAT = "HH:mm:ss";

    /**
     * Converts 24-hour "HH:mm" text to 12-hour text with AM/PM, so "13:05" becomes "01:05 PM".
     * Input that does not parse is returned unchanged.
     */
    public static String _12HourFormat(String time24Hour) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            Date d = formatter.parse(time24Hour);
            String time = timeFormat.format(d);
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time24Hour;
    }

    /**
     * Records one tracker event. The row carries the current start and finish labels, the event
     * type, the event instant parsed from datetime by getTime, and today's DATE_FORMAT date. A
     * datetime that fails to parse is stored as the current time.
     */
    public static void addRecordToDatabase(Context context, String type, String datetime) {
        Sleep sleep = new Sleep(getStartTime(), getEndTime(), type, getTime(datetime), getFormattedDate(), false, true);
        AppDatabase.getDatabaseInstance(context).sleepDao().insertSleep(sleep);
    }

    /**
     * Sync is needed only when both the allow_sleep_activities and sleep_tracker_status
     * preferences are true and loadSleepInfoRecords(false) returns at least one row.
     */
    public static boolean checkSleepDataSyncNeeded(Context context) {
        if (!SharedDatabase.getInstance(context).getPreferenceValue("allow_sleep_activities", false)) {
            return false;
        }
        if (!SharedDatabase.getInstance(context).getPreferenceValue("sleep_tracker_status", false)) {
            return false;
        }
        List<SleepInfo> infoSleepList = AppDatabase.getDatabaseInstance(context).sleepInfoDao().loadSleepInfoRecords(false);
        return infoSleepList.size() != 0;
    }

    /**
     * MODE_PRIVATE truncates config.txt, so writing an empty string leaves a zero-length file.
     * Failures are only logged.
     */
    public static void clearFileContent(Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write("");
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e);
        }
    }

    /**
     * Writing -1 marks every time as unset, and the getters then replace it with their defaults.
     * After that, the log file and both tables are emptied.
     */
    public static void clearSleepTracker(Context context) {
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_hour", -1);
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_mins", -1);
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_finish_hour", -1);
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_finish_mins", -1);
        clearFileContent(context);
        clearSleepTrackerDatabase(context);
    }

    public static void clearSleepTrackerDatabase(Context context) {
        AppDatabase database = AppDatabase.getDatabaseInstance(context);
        database.sleepDao().clearTable();
        database.sleepInfoDao().clearTable();
    }

    /**
     * The status flag is saved first, on its own. The start and end strings must match
     * yyyy-MM-dd'T'HH:mm:ss and are read as UTC, then converted to the device-local hour and
     * minute: a time part of 22:30:00 on a UTC+2 device stores 0:30. Any exception stops the
     * method. A bad start string therefore leaves the finish time untouched, while a bad finish
     * string leaves the new start already saved and armed.
     */
    public static void configureSleepTracker(Context context, ConfigureSleepTrackerModel model) {
        boolean sleepTrackerStatus = model.isSleepTrackerStatus();
        SharedDatabase.getInstance(MyApplication.getContext()).setPreferenceValue("sleep_tracker_status", sleepTrackerStatus);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(model.getSleepTrackerStartTime());
            Calendar calendar = Calendar.getInstance();
            //noinspection ConstantConditions
            calendar.setTimeInMillis(date.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Saved before arming, because setSleepTimeAlarm reads the time back from the
            // preferences.
            saveSleepStartTime(hour, minute);
            setSleepTimeAlarm(context);

            Date finishDate = format.parse(model.getSleepTrackerEndTime());
            Calendar finishCalendar = Calendar.getInstance();
            //noinspection ConstantConditions
            finishCalendar.setTimeInMillis(finishDate.getTime());
            int finishHour = finishCalendar.get(Calendar.HOUR_OF_DAY);
            int finishMinute = finishCalendar.get(Calendar.MINUTE);
            saveSleepFinishTime(finishHour, finishMinute);
            setFinishSleepTimeAlarm(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives today's date with the finish hour and minute, keeping the current seconds, formatted
     * with the device offset. A finish time earlier than now still yields today, not tomorrow.
     */
    public static String getEndDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getSleepEndTimeHour());
        cal.set(Calendar.MINUTE, getSleepEndTimeMinutes());

        String s = getFormattedDate(cal.getTimeInMillis(), TIME_FORMAT);
        return s;
    }

    /**
     * Builds an unpadded label, such as "7:5" for 07:05.
     */
    public static String getEndTime() {
        int sleepFinishHour = getSleepEndTimeHour();
        int sleepFinishMins = getSleepEndTimeMinutes();
        if (sleepFinishHour != -1 && sleepFinishMins != -1)
            return sleepFinishHour + ":" + sleepFinishMins;
        else return "--:--";
    }

    public static String getFormattedDate() {
        return getFormattedDate(System.currentTimeMillis(), DATE_FORMAT);
    }

    /**
     * Returns whole seconds as text, truncated, so 90,500 ms gives "90".
     */
    public static String getFormattedDuration(long duration) {
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration));
    }

    public static String getFormattedTime() {
        return getFormattedDate(System.currentTimeMillis(), TIME_FORMAT);
    }

    /**
     * Builds one upload model per row from loadSleepInfoRecords(false). Calories, distance, speed,
     * steps and points are all zero, the type is "sleep" and the source is "mobile".
     */
    public static SleepActivityDataModel getSleepDataModel(Context context) {
        List<SleepInfo> sleepRecords = AppDatabase.getDatabaseInstance(context).sleepInfoDao().loadSleepInfoRecords(false);
        List<SleepActivity> listOfSleepActivity = new ArrayList<>();
        for (SleepInfo sleep : sleepRecords) {
            SleepActivity model = new SleepActivity();
            model.setTotalCalories("0");
            model.setStartTime(getFormattedDate(sleep.getSleepEndTime() - sleep.getDuration(), TIME_FORMAT));
            model.setEndTime(getFormattedDate(sleep.getSleepEndTime(), TIME_FORMAT));
            model.setActivityType("sleep");
            model.setTotalDistance("0");
            model.setSource("mobile");
            model.setSpeed("0");
            model.setSteps("0");
            model.setPoints("0");
            model.setDuration(getFormattedDuration(sleep.getDuration()));
            listOfSleepActivity.add(model);
        }
        SleepActivityDataModel model = new SleepActivityDataModel();
        model.setActivities(listOfSleepActivity);
        return model;
    }

    /**
     * Sums the length of completed sessions from Sleep rows, walked in the order the DAO returns
     * them. ST and PC rows accumulate, and each ET closes the current group. Rows of other types
     * are ignored, and rows after the last ET never form a group.
     */
    public static long getSleepDuration() {
        AppDatabase database = AppDatabase.getDatabaseInstance(MyApplication.getContext());
        List<Sleep> sleeps = database.sleepDao().loadSleepRecords(true);
        ArrayList<List<Sleep>> result = new ArrayList<>();
        Stack<Sleep> stackSleeps = new Stack<>();
        for (int i = 0; i < sleeps.size(); i++) {
            Sleep sleep = sleeps.get(i);
            if ("ST".equals(sleep.getEventType())) {
                stackSleeps.push(sleep);
            } else if ("PC".equals(sleep.getEventType())) {
                stackSleeps.push(sleep);
            } else if ("ET".equals(sleep.getEventType())) {
                stackSleeps.push(sleep);
                result.add(new ArrayList<>(stackSleeps));
                stackSleeps.clear();
            }
        }
        long sleepDuration = 0;
        for (int i = 0; i < result.size(); i++) {
            List<Sleep> recordsList = result.get(i);
            // Sorts newest first, so getRecordOfType later picks the latest ST, or PC, within the
            // group.
            Collections.sort(recordsList, new Comparator<Sleep>() {
                @Override
                public int compare(Sleep first, Sleep second) {
                    return (int) (second.getEventAt() - first.getEventAt());
                }
            });
            // Since an ET always closes a group, a group of two or more holds one ET plus at least
            // one ST or PC, so both records are found. A lone ET adds nothing. For example, ST at
            // 1,000, PC at 5,000 and ET at 9,000 add 9,000 - 1,000 = 8,000 ms.
            if (recordsList.size() >= 2) {
                Sleep endRecord = getRecordOfType(recordsList, "ET");
                Sleep startRecord = getRecordOfType(recordsList, "ST");
                if (startRecord == null) startRecord = getRecordOfType(recordsList, "PC");
                sleepDuration += (endRecord.getEventAt() - startRecord.getEventAt());
            }
        }
        return sleepDuration;
    }

    /**
     * Falls back to 7 when unset, giving a default finish of 7:00 together with the minute
     * fallback of 0.
     */
    public static int getSleepEndTimeHour() {
        int hour = getSleepTime("sleep_finish_hour");
        return hour == -1 ? 7 : hour;
    }

    public static int getSleepEndTimeMinutes() {
        int minutes = getSleepTime("sleep_finish_mins");
        return minutes == -1 ? 0 : minutes;
    }

    /**
     * Falls back to 23 when unset, giving a default start of 23:00.
     */
    public static int getSleepStartTimeHour() {
        int hour = getSleepTime("sleep_hour");
        return hour == -1 ? 23 : hour;
    }

    public static int getSleepStartTimeMinutes() {
        int minutes = getSleepTime("sleep_mins");
        return minutes == -1 ? 0 : minutes;
    }

    /**
     * Reads an int preference, with -1 as the unset value. If the int read throws, the value is
     * read again as a string and parsed, so a time stored as the text "22" still yields 22.
     */
    public static int getSleepTime(String sleepTimeKey) {
        Context context = MyApplication.getContext();
        try {
            return SharedDatabase.getInstance(context).getPreferenceValue(sleepTimeKey, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
            String timeStr = SharedDatabase.getInstance(context).getPreferenceValue(sleepTimeKey, "-1");
            return Integer.parseInt(timeStr);
        }
    }

    /**
     * Returns the first row whose event type equals the given type, or null if none does. The list
     * order decides which match wins.
     */
    public static Sleep getRecordOfType(List<Sleep> sleeps, String eventType) {
        for (Sleep sleep : sleeps) {
            if (eventType.equals(sleep.getEventType())) return sleep;
        }
        return null;
    }

    /**
     * Works like getEndDate, but with the start hour and minute.
     */
    public static String getStartDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getSleepStartTimeHour());
        cal.set(Calendar.MINUTE, getSleepStartTimeMinutes());

        String s = getFormattedDate(cal.getTimeInMillis(), TIME_FORMAT);
        return s;
    }

    public static String getStartTime() {
        int sleepStartHour = getSleepStartTimeHour();
        int sleepStartMins = getSleepStartTimeMinutes();
        if (sleepStartHour != -1 && sleepStartMins != -1)
            return sleepStartHour + ":" + sleepStartMins;
        else return "--:--";
    }

    /**
     * Parses TIME_FORMAT text, which needs a numeric offset. On a parse failure the current time
     * is returned instead, so the caller always gets a timestamp.
     */
    public static long getTime(String datetime) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            Date dt = dateFormat.parse(datetime);
            return dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * Counts as locked when the keyguard restricts input. Otherwise a non-interactive screen is
     * also treated as locked, using isInteractive from API 20 and isScreenOn before that.
     */
    public static boolean isDeviceLocked(Context context) {
        boolean isLocked;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (!isLocked) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn())) {
                isLocked = false;
            } else {
                isLocked = true;
            }
        }
        return isLocked;
    }

    /**
     * Returns config.txt with each line ending in a newline, or an empty string when the file is
     * missing or cannot be read.
     */
    public static String readFromFile(Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput("config.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e);
        }
        return ret;
    }

    public static void saveSleepFinishTime(int hours, int minutes) {
        Context context = MyApplication.getContext();
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_finish_hour", hours);
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_finish_mins", minutes);
    }

    public static void saveSleepStartTime(int hours, int minutes) {
        Context context = MyApplication.getContext();
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_hour", hours);
        SharedDatabase.getInstance(context).setPreferenceValue("sleep_mins", minutes);
    }

    /**
     * FLAG_UPDATE_CURRENT with a fixed request code means re-arming replaces the earlier alarm for
     * the same receiver instead of adding another; start uses 0 and finish uses 1. From Android M
     * the alarm is exact, fires once and may run in Doze. Below M it repeats every day from the
     * target time.
     */
    public static void setAlarm(Context context, Calendar targetCal, Intent intent, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    targetCal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    pendingIntent);
        }
    }

    /**
     * Builds today at the finish hour and minute, with seconds zeroed. If that instant has passed,
     * the alarm moves to the same time tomorrow: at 08:15 with a 07:00 finish, it is set for 07:00
     * the next day.
     */
    public static void setFinishSleepTimeAlarm(Context context) {
        int endTimeHours = getSleepEndTimeHour();
        int endTimeMinutes = getSleepEndTimeMinutes();
        if (endTimeHours != -1 && endTimeMinutes != -1) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Calendar alarmDate = new GregorianCalendar();
            // These sets pin the calendar to today's date, taken from the separate calendar built
            // from the current time.
            alarmDate.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
            alarmDate.set(Calendar.HOUR_OF_DAY, endTimeHours);
            alarmDate.set(Calendar.MINUTE, endTimeMinutes);
            alarmDate.set(Calendar.SECOND, 0);
            alarmDate.set(Calendar.MILLISECOND, 0);
            alarmDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            alarmDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            long currentTimeInMillis = System.currentTimeMillis();
            if (currentTimeInMillis > alarmDate.getTimeInMillis()) alarmDate.add(Calendar.DATE, 1);
            setAlarm(context, alarmDate,
                    new Intent(context, SleepFinishAlarmReceiver.class), 1);
        }
    }

    /**
     * Schedules the same way as setFinishSleepTimeAlarm, using the start time. At 21:00 with a
     * 23:00 start it fires at 23:00 today; at 23:30 it moves to tomorrow.
     */
    public static void setSleepTimeAlarm(Context context) {
        int startTimeHours = getSleepStartTimeHour();
        int startTimeMinutes = getSleepStartTimeMinutes();
        if (startTimeHours != -1 && startTimeMinutes != -1) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Calendar alarmDate = new GregorianCalendar();
            alarmDate.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
            alarmDate.set(Calendar.HOUR_OF_DAY, startTimeHours);
            alarmDate.set(Calendar.MINUTE, startTimeMinutes);
            alarmDate.set(Calendar.SECOND, 0);
            alarmDate.set(Calendar.MILLISECOND, 0);
            alarmDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            alarmDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            long currentTimeInMillis = System.currentTimeMillis();
            if (currentTimeInMillis > alarmDate.getTimeInMillis()) alarmDate.add(Calendar.DATE, 1);
            setAlarm(context, alarmDate,
                    new Intent(context, SleepStartAlarmReceiver.class), 0);
        }
    }

    /**
     * Parses a UTC timestamp ending in a literal Z and returns the device-local calendar date as
     * yyyy/MM/dd, so 23:30Z on a UTC+2 device gives the following day. Returns null if parsing
     * fails.
     */
    public static String sleepTime(String dateStart) {
        String result = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(UTC_TIME_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(dateStart);
            result = getFormattedDate(date.getTime(), "yyyy/MM/dd");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * MODE_APPEND adds data to the end of config.txt, so entries build up until clearFileContent
     * truncates the file.
     */
    public static void writeToFile(String data, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_APPEND));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e);
        }
    }

    /**
     * Formats in the device's default time zone, with a new formatter made on each call.
     */
    public static String getFormattedDate(long timestamp, String format) {
        String formattedTime = new SimpleDateFormat(format, Locale.US).format(new Date(timestamp));
        return formattedTime;
    }
}
