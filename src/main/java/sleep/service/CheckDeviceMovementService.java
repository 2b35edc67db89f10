/*
 * Runs as a foreground service that watches the accelerometer and broadcasts a device-movement
 * action when the phone is moved. onCreate registers the sensor listener and stores a running flag
 * in SharedDatabase, and onStartCommand posts the ongoing notification that keeps the service in
 * the foreground. Each sensor reading updates a filtered acceleration value. A broadcast goes out
 * only when that value passes a threshold and more than two seconds have passed since the previous
 * one. The static instance reference lets other code stop the service through stopService without
 * holding it.
 */
package sleep.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import sleep.receiver.DeviceWakeReceiver;

import utils.SharedDatabase;

public class CheckDeviceMovementService extends Service implements SensorEventListener {

    public static final String TAG = CheckDeviceMovementService.class.getSimpleName();
    public static boolean isRunning = false;
    /**
     * Set by the constructor and cleared by stopService, so the static stopService can reach the
     * live object; it is null before the system constructs the service.
     */
    public static CheckDeviceMovementService instance;
    /**
     * Differs from the ID 1 used by SleepRecordingService, so the two foreground notifications can
     * be shown together without one replacing the other.
     */
    public final int ONGOING_NOTIFICATION_ID = 2;
    public SensorManager sensorMan;
    public Sensor accelerometer;
    public float[] mGravity;
    public float mAccel; // acceleration apart from gravity
    public float mAccelCurrent; // current acceleration including gravity
    public float mAccelLast; // last acceleration including gravity
    /**
     * Time of the last movement broadcast in milliseconds; because it starts at construction time,
     * no broadcast can go out during the service's first two seconds.
     */
    public long currentTime = System.currentTimeMillis();


    public CheckDeviceMovementService() {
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
        builder.setContentTitle(String.format("%s %s", getResources().getString(R.string.app_name), "tracking your device movement."))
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

    private void registerForMovement() {
        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Starting both magnitudes at standard gravity makes the first delta near zero for a phone
        // at rest, instead of a jump from zero to about 9.8 that would push the filtered value far
        // past the threshold.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }


    /**
     * Clears the running flag and stops the live instance if there is one; when no instance exists
     * it only resets the static fields.
     */
    public static void stopService() {
        isRunning = false;
        if (instance != null) instance.stopSelf();
        instance = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;

        registerForMovement();
        SharedDatabase.getInstance(this).setPreferenceValue("is_device_movement_service_running", true);
    }

    @Override
    public void onDestroy() {
        SharedDatabase.getInstance(this).setPreferenceValue("is_device_movement_service_running", false);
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
            // Each step keeps 90% of the old value and adds the change in magnitude, so steady
            // readings decay toward zero. Example: a jump from 9.81 to 12.31 gives delta 2.5 and
            // mAccel 2.5, over the threshold; if the reading then stays at 12.31, mAccel falls to
            // 2.25, 2.03, then 1.82 and drops below it.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            // A movement needs the filtered value above 2, and broadcasts are spaced more than
            // 2,000 ms apart; readings in between still update the filter but send nothing.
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

    public synchronized void synchronizedDeviceMovement(Context context) {
        Intent intent = new Intent(DeviceWakeReceiver.ACTION_DEVICE_MOVEMENT);
        // SleepRecordingService registers its DeviceWakeReceiver for this action, so while that
        // service runs each broadcast reaches its receiver.
        sendBroadcast(intent);
    }

}
