/*
 * Runs the sleep tracker against a test clock set to 21:00 before each test. Times come from the
 * trackers screen or the server settings and arm one alarm per receiver. Firing the start alarm
 * re-arms it a day later and, with the tracker on, starts the recording and movement services.
 * Locks and wakes during recording add sleep records, and the finish alarm turns them into one
 * night that the dashboard uploads as a sleep activity. The helpers share alarms and screen:
 * alarm() refreshes alarms on each lookup, and fire relies on it.
 */
package sleep.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.EditText;

import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.gson.JsonObject;
import dashboard.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sleep.db.AppDatabase;
import sleep.db.SleepInfo;
import sleep.receiver.SleepFinishAlarmReceiver;
import sleep.receiver.SleepStartAlarmReceiver;
import sleep.service.CheckDeviceMovementService;
import sleep.service.SleepRecordingService;
import sleep.utils.SleepTrackerHelper;
import utils.SharedDatabase;

/** The sleep code reads the clock that the test sets. */
@Config(instrumentedPackages = {"sleep.utils", "sleep.receiver", "sleep.service", "sleep.db"})
public class SleepTrackerTest extends AppTestCase {

    // The application context that the receivers, services, preferences and database calls all
    // use.
    private final Application app = RuntimeEnvironment.getApplication();
    // Reassigned by alarm() on every search, so it holds the shadow of the last alarm service
    // searched.
    private ShadowAlarmManager alarms;
    /** The screen that armed the alarms. */
    private Context screen;

    @Before
    public void signInAt9pm() {
        // Clearing the static database instance keeps one test's records from reaching the next.
        AppDatabase.instance = null;
        backend.sessions.put("ana-token", 1);
        SharedDatabase.getInstance(app).setPreferenceValue("token", "ana-token");
        // Starting at 21:00 means 23:00 is still ahead today, while early-morning times such as
        // 6:45 or 7:00 fall tomorrow.
        SystemClock.setCurrentTimeMillis(at(0, 21, 0));
    }

    /** Today (plus days) at the hour and minute, on the test's clock. */
    private static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient here, so a day past the month's end rolls into the next month.
        calendar.set(2026, Calendar.MARCH, 10 + days, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The alarm armed for the receiver (through the app's or the screen's alarm service), or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        // The app's alarm service is searched first, then the screen's; while screen is null the
        // app's service is searched twice.
        for (Context context : new Context[]{app, screen}) {
            alarms = shadowOf((AlarmManager) (context == null ? app : context).getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // An alarm is matched by the receiver class named in the intent saved behind its
                // PendingIntent.
                if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    return alarm;
                }
            }
        }
        return null;
    }

    /** Moves the clock to the receiver's alarm (delivered a second late) and lets it fire. */
    private void fire(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(receiver);
        // Delivering one second late is why the first long test expects start and end times that
        // carry an extra 1000 ms.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs() + 1000);
        // Clearing the started services lets startNight and the tracker-off test see only what
        // this alarm started.
        shadowOf(app).clearStartedServices();
        // alarms was just set by alarm() to the manager that holds this alarm.
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the receiver and any posted work before the test continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void setLocked(boolean locked) {
        // A lock sets both keyguard restricted input and a non-interactive power state, so every
        // lock check the code makes sees the same state.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(!locked);
    }

    private CheckMovementActivity setTimes(String startHour, String startMinutes, String endHour, String endMinutes) {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.onNavigationDrawerItemSelected(25, 0, null);
        // Drawer position 25 starts the trackers screen, which becomes the screen whose alarm
        // service alarm() searches.
        CheckMovementActivity screen = launch(CheckMovementActivity.class, nextStarted(main, CheckMovementActivity.class));
        this.screen = screen;
        // The tracker button opens the dialog with the four time fields, and its positive button
        // saves them and arms the alarms.
        screen.btnSleepTracker.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_hour)).setText(startHour);
        ((EditText) dialog.findViewById(R.id.et_mins)).setText(startMinutes);
        ((EditText) dialog.findViewById(R.id.et_finish_hour)).setText(endHour);
        ((EditText) dialog.findViewById(R.id.et_finish_mins)).setText(endMinutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theDrawersSleepScreenSavesTheTimesAndArmsBothAlarms() {
        CheckMovementActivity screen = setTimes("23", "30", "6", "45");
        // The finish hour is shown without zero padding.
        assertEquals("Start Time\n23:30\n\nFinish Time\n6:45", screen.tvSleepTrackerInput.getText().toString());
        // 23:30 is still ahead tonight; 6:45 has passed, so it is tomorrow's.
        assertEquals(at(0, 23, 30), alarm(SleepStartAlarmReceiver.class).getTriggerAtMs());
        assertEquals(at(1, 6, 45), alarm(SleepFinishAlarmReceiver.class).getTriggerAtMs());
        // Exactly two alarms are armed: one per receiver.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aTimeLeftEmptyKeepsTheSavedTimes() {
        setTimes("23", "30", "6", "45");
        // Leaving the finish minutes empty keeps all four saved times, the 23:30 start included.
        CheckMovementActivity screen = setTimes("22", "0", "6", "");
        assertEquals("Start Time\n23:30\n\nFinish Time\n6:45", screen.tvSleepTrackerInput.getText().toString());
    }

    /** Starts the recording the start alarm asked for, with the phone in use. */
    private ServiceController<SleepRecordingService> startNight() {
        // The start alarm is expected to start the recording service first and then the movement
        // service; each call takes the next started intent, so the order matters.
        Intent recording = shadowOf(app).getNextStartedService();
        assertEquals(SleepRecordingService.class.getName(), recording.getComponent().getClassName());
        assertEquals(CheckDeviceMovementService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the recording service is created and started; the movement service's intent is only
        // checked.
        return Robolectric.buildService(SleepRecordingService.class, recording).create().startCommand(0, 1);
    }

    /** Ana's settings as the server holds them (UTC, no offset), and the dashboard it answers. */
    private MainActivity openDashboard(boolean on, long start, long end) {
        // The times are formatted in UTC without an offset, as the server holds them.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject settings = new JsonObject();
        settings.addProperty("user", 1);
        settings.addProperty("name", "sleep_tracker");
        settings.addProperty("sleep_tracker_status", on);
        settings.addProperty("sleep_tracker_start_time", utc.format(new Date(start)));
        settings.addProperty("sleep_tracker_end_time", utc.format(new Date(end)));
        // The settings row goes into the services table under the name sleep_tracker.
        backend.insert("services", settings);
        backend.find("users", "pk", 1).addProperty("allow_sleep_activities", true);
        // The permission and status flags are set in local preferences as well as in the server's
        // user row.
        SharedDatabase.getInstance(app).setPreferenceValue("allow_sleep_activities", true);
        SharedDatabase.getInstance(app).setPreferenceValue("sleep_tracker_status", true);
        // With isFromLogin, the dashboard is expected to read the server settings back, arm both
        // alarms and show the sleep guide.
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("isFromLogin", true));
        // The dashboard arms the alarms here, so alarm() searches its alarm service.
        screen = main;
        return main;
    }

    @Test
    public void aNightAcrossMidnightIsRecordedShownAndUploaded() {
        MainActivity main = openDashboard(true, at(0, 23, 0), at(1, 7, 0));
        waitFor("the settings read back", () -> alarm(SleepFinishAlarmReceiver.class) != null);
        assertEquals(at(0, 23, 0), alarm(SleepStartAlarmReceiver.class).getTriggerAtMs());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SleepGuide") instanceof SleepGuideDialogFragment);
        // The dashboard is finished before the night starts, and an accelerometer is added for the
        // movement check to listen to.
        main.finish();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        setLocked(false);
        fire(SleepStartAlarmReceiver.class);
        // The alarm fired once: the next night's is armed.
        assertEquals(at(1, 23, 0), alarm(SleepStartAlarmReceiver.class).getTriggerAtMs());
        startNight();
        setLocked(true);
        // Locking with the recording running stores the first sleep record.
        waitFor("the lock", () -> AppDatabase.getDatabaseInstance(app).sleepDao().loadSleepRecords(true).size() == 1);

        SystemClock.setCurrentTimeMillis(at(1, 2, 0));
        // A reading of 15 on the z axis at 2:00 arrives mid-night, and the night below still lasts
        // the full 8 hours.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 15}).build());

        fire(SleepFinishAlarmReceiver.class);
        // The finish alarm must stop the recording service.
        assertFalse(SleepRecordingService.isRunning);
        List<SleepInfo> nights = AppDatabase.getDatabaseInstance(app).sleepInfoDao().loadSleepInfoRecords(false);
        assertEquals(1, nights.size());
        // Both alarms were delivered one second late, so the end time carries 1000 ms, while the
        // duration is exactly 7:00 − 23:00 = 8 hours.
        assertEquals(at(1, 7, 0) + 1000, nights.get(0).getSleepEndTime());
        assertEquals(at(1, 7, 0) - at(0, 23, 0), nights.get(0).getDuration());

        // The trackers screen's log must hold the start line and the ST, PC and ET labels.
        String log = screenText(launch(CheckMovementActivity.class, new Intent()).tvSleepTrackerInfo);
        assertTrue(log, log.contains("Sleep start:") && log.contains("ST:") && log.contains("PC:") && log.contains("ET:"));

        // A second launch from login uploads the night that is still stored as unsent.
        MainActivity again = launch(MainActivity.class, new Intent().putExtra("isFromLogin", true));
        waitFor("the upload", () -> backend.table("activities").size() == 1);
        JsonObject night = backend.table("activities").get(0).getAsJsonObject();
        assertEquals(SleepTrackerHelper.getFormattedDate(at(0, 23, 0) + 1000, SleepTrackerHelper.TIME_FORMAT), night.get("start_time").getAsString());
        assertEquals(SleepTrackerHelper.getFormattedDate(at(1, 7, 0) + 1000, SleepTrackerHelper.TIME_FORMAT), night.get("end_time").getAsString());
        assertEquals("sleep", night.get("activity_type").getAsString());
        // 8 hours × 60 = 480 minutes.
        assertEquals(480, night.get("minutes").getAsInt());
        // Once uploaded, the night must no longer load among the unsent records.
        waitFor("the night marked sent", () -> AppDatabase.getDatabaseInstance(app).sleepInfoDao().loadSleepInfoRecords(false).isEmpty());
        // The guide shows once.
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("SleepGuide"));
    }

    /** Times set as the trackers screen sets them (23:00 to 7:00), with the tracker on or off. */
    private void arm(boolean on) {
        SharedDatabase.getInstance(app).setPreferenceValue("sleep_tracker_status", on);
        // 23:00 is still ahead of the 21:00 clock, so the start alarm fires tonight, and 7:00
        // falls tomorrow.
        SleepTrackerHelper.saveSleepStartTime(23, 0);
        SleepTrackerHelper.setSleepTimeAlarm(app);
        SleepTrackerHelper.saveSleepFinishTime(7, 0);
        SleepTrackerHelper.setFinishSleepTimeAlarm(app);
    }

    @Test
    public void aWakeSplitsTheNightAndStillnessStillCounts() {
        arm(true);
        setLocked(true);
        fire(SleepStartAlarmReceiver.class);
        startNight();
        // Locked already: the stretch starts at once.
        assertEquals(1, AppDatabase.getDatabaseInstance(app).sleepDao().loadSleepRecords(true).size());

        // Unlocking at 3:00 with a user-present broadcast ends the first stretch, and relocking at
        // 3:30 starts another, which brings the count to three records.
        SystemClock.setCurrentTimeMillis(at(1, 3, 0));
        setLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SystemClock.setCurrentTimeMillis(at(1, 3, 30));
        setLocked(true);
        waitFor("the next lock", () -> AppDatabase.getDatabaseInstance(app).sleepDao().loadSleepRecords(true).size() == 3);

        fire(SleepFinishAlarmReceiver.class);
        List<SleepInfo> nights = AppDatabase.getDatabaseInstance(app).sleepInfoDao().loadSleepInfoRecords(false);
        // 23:00 to 3:00 and 3:30 to 7:00.
        assertEquals(7 * 60 + 30, nights.get(0).getDuration() / 60000);
        // Building the night also clears the sleep records.
        assertTrue(AppDatabase.getDatabaseInstance(app).sleepDao().loadSleepRecords(true).isEmpty());
    }

    @Test
    public void aRecordingStoppedBeforeTheLockRecordsNoSleep() throws InterruptedException {
        arm(true);
        setLocked(false);
        fire(SleepStartAlarmReceiver.class);
        // The recording is destroyed before the lock, so the lock that follows must store nothing.
        startNight().destroy();
        setLocked(true);
        // Longer than the lock check's five seconds.
        Thread.sleep(6_000);
        assertTrue(AppDatabase.getDatabaseInstance(app).sleepDao().loadSleepRecords(true).isEmpty());
    }

    @Test
    public void withTheTrackerOffTheAlarmsOnlyReArm() {
        // With the tracker off, the alarms still fire but start no service.
        arm(false);
        fire(SleepStartAlarmReceiver.class);
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(at(1, 23, 0), alarm(SleepStartAlarmReceiver.class).getTriggerAtMs());
        fire(SleepFinishAlarmReceiver.class);
        // The finish alarm was set for 7:00 tomorrow, so after firing it is re-armed for the day
        // after.
        assertEquals(at(2, 7, 0), alarm(SleepFinishAlarmReceiver.class).getTriggerAtMs());
        assertTrue(AppDatabase.getDatabaseInstance(app).sleepInfoDao().loadSleepInfoRecords(false).isEmpty());
    }
}
