/*
 * Runs as a foreground service that logs lock and movement events while it is active, writing each
 * one both to a file and to a database record through SleepTrackerHelper. On creation it stores
 * the start time and starts watching the accelerometer. If the device is already locked it logs an
 * "ST" record at once; otherwise it starts a timer that checks every five seconds and logs "ST"
 * when it first finds the device locked. Significant movement, detected by the same filtered
 * acceleration test as CheckDeviceMovementService, logs a "PC" record. A DeviceWakeReceiver is
 * registered in onCreate, and onDestroy releases it together with the timer and the sensor
 * listener.
 */
package sleep.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import sleep.receiver.DeviceWakeReceiver;
import sleep.utils.SleepTrackerHelper;


import utils.SharedDatabase;

public class SleepRecordingService extends Service implements SensorEventListener {

    public static final String TAG = SleepRecordingService.class.getSimpleName();
    public static boolean isRunning = false;
    public static SleepRecordingService instance;
    /**
     * Differs from CheckDeviceMovementService's ID 2, so both ongoing notifications can be shown
     * at once.
     */
    public final int ONGOING_NOTIFICATION_ID = 1;
    public SensorManager sensorMan;
    public Sensor accelerometer;
    public float[] mGravity;
    public float mAccel; // acceleration apart from gravity
    public float mAccelCurrent; // current acceleration including gravity
    public float mAccelLast; // last acceleration including gravity
    public DeviceWakeReceiver receiver;
    /**
     * Static so the timer task and the static helpers share it; a cancelled Timer cannot take new
     * tasks, so startTimer replaces it with a new one instead of reusing it.
     */
    public static Timer deviceLockTimer = new Timer();
    public long currentTime = System.currentTimeMillis();


    public SleepRecordingService() {
        instance = this;
    }

    private Notification buildNotification() {
        createNotificationChannel();

        Intent backToTop = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(backToTop);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.evvario.ihp");
        builder.setContentTitle(String.format("%s %s", getResources().getString(R.string.app_name), getResources().getString(R.string.message_tracking_sleep)))
                .setContentText(String.format("%s", getResources().getString(R.string.message_sleep_well)))
                .setDefaults(23)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setProgress(0, 0, true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setContentIntent(pendingIntent);
        return builder.build();
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.evvario.ihp", "com.evvario.ihp",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon;
    }

    /**
     * One receiver handles the system unlock and call actions plus DeviceWakeReceiver's own
     * movement and sleep-finish actions, such as the one CheckDeviceMovementService broadcasts;
     * the instance is kept in receiver so onDestroy can unregister the same object.
     */
    private void registerForDeviceUnlockEvent() {
        receiver = new DeviceWakeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(DeviceWakeReceiver.ACTION_DEVICE_MOVEMENT);
        filter.addAction(DeviceWakeReceiver.ACTION_SLEEP_FINISH);
        registerReceiver(receiver, filter);
    }

    private void registerForMovement() {
        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Cancels any existing timer before creating a new one, so only one lock check is scheduled at
     * a time; the first check runs immediately and then every 5,000 ms until the task sees a
     * locked device and calls stopTimer.
     */
    public static void startTimer(Context context) {
        try {
            deviceLockTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceLockTimer = new Timer();
        deviceLockTimer.scheduleAtFixedRate(new DeviceLockTimerTask(context), 0, 5_000);
    }

    public static void stopService() {
        isRunning = false;
        if (instance != null) instance.stopSelf();
        instance = null;
    }

    /**
     * Cancelling a Timer that is already cancelled has no effect, so this may be called both from
     * the task and from onDestroy.
     */
    public static void stopTimer() {
        if (deviceLockTimer == null) return;
        deviceLockTimer.cancel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;

        // Stored before any record is written, so the start time is already there whether the ST
        // record comes now or later from the timer.
        SharedDatabase.getInstance(this).setPreferenceValue("service_start_time", System.currentTimeMillis());
        registerForMovement();
        boolean isDeviceLocked = SleepTrackerHelper.isDeviceLocked(this);
        if (isDeviceLocked) {
            SleepTrackerHelper.writeToFile("\n\nST: " + SleepTrackerHelper.getFormattedTime(), this);
            SleepTrackerHelper.addRecordToDatabase(this, "ST", SleepTrackerHelper.getFormattedTime());
        } else {
            SleepRecordingService.startTimer(this);
        }
        registerForDeviceUnlockEvent();
        SharedDatabase.getInstance(this).setPreferenceValue("is_sleep_service_running", true);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Stops the lock check if the device never locked, so the task cannot write an ST record
        // after the service ends.
        stopTimer();
        SharedDatabase.getInstance(this).setPreferenceValue("is_sleep_service_running", false);
        sensorMan.unregisterListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone();

            // Shake detection
            float x = mGravity[0];
            float y = mGravity[1];
            float z = mGravity[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            // Same filter as CheckDeviceMovementService: a magnitude jump of 2.5 from rest gives
            // mAccel 2.5 and logs a record, while readings within 2,000 ms of the last logged one
            // log nothing.
            if (mAccel > 2) {
                if ((System.currentTimeMillis() - currentTime) > 2_000) {
                    currentTime = System.currentTimeMillis();
                    synchronizedDeviceMovement(this);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(ONGOING_NOTIFICATION_ID, buildNotification());
        return START_STICKY;
    }

    /**
     * Logs each detected movement as a "PC" entry in both the file and the database; calls to this
     * method are serialized on the service object.
     */
    public synchronized void synchronizedDeviceMovement(Context context) {
        SleepTrackerHelper.writeToFile("\n\nPC: " + SleepTrackerHelper.getFormattedTime(), context);
        SleepTrackerHelper.addRecordToDatabase(this, "PC", SleepTrackerHelper.getFormattedTime());
    }

    /**
     * Runs on the Timer's own background thread, not the main thread; when started from onCreate
     * its context is the service itself.
     */
    public static class DeviceLockTimerTask extends TimerTask {

        public Context context;

        public DeviceLockTimerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            boolean isDeviceLocked = SleepTrackerHelper.isDeviceLocked(context);
            if (isDeviceLocked) {
                SleepTrackerHelper.writeToFile("\n\nST: " + SleepTrackerHelper.getFormattedTime(), context);
                SleepTrackerHelper.addRecordToDatabase(context, "ST", SleepTrackerHelper.getFormattedTime());
                // Cancelling the timer from inside run makes this the last execution, so this
                // timer writes the ST record only once.
                SleepRecordingService.stopTimer();
            }
        }
    }
}
