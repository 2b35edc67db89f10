package sleep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import sleep.db.AppDatabase;
import sleep.db.SleepInfo;
import sleep.service.CheckDeviceMovementService;
import sleep.service.SleepRecordingService;
import sleep.utils.SleepTrackerHelper;

/**
 * Registered by SleepRecordingService while a night is recorded. An unlock or a call ends the
 * current sleep stretch (ET) and watches for the next lock; movement is logged; SLEEP_FINISH ends
 * the night and stores its SleepInfo.
 */
public class DeviceWakeReceiver extends BroadcastReceiver {

    public static final String ACTION_DEVICE_MOVEMENT = "custom.action.device.MOVEMENT";
    public static final String ACTION_SLEEP_FINISH = "custom.action.device.SLEEP_FINISH";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        String time = SleepTrackerHelper.getFormattedTime();
        switch (action) {
            case ACTION_SLEEP_FINISH:
                finishNight(context, time);
                break;
            case ACTION_DEVICE_MOVEMENT:
                SleepTrackerHelper.writeToFile("\n\nMV: " + time, context);
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                // Only a call in progress means the user is awake; ringing alone does not.
                if (!TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
                    break;
            case Intent.ACTION_USER_PRESENT:
            case Intent.ACTION_NEW_OUTGOING_CALL:
                SleepTrackerHelper.writeToFile("\n\nET: " + time, context);
                SleepTrackerHelper.addRecordToDatabase(context, "ET", time);
                // The next lock starts a new sleep stretch (ST).
                SleepRecordingService.startTimer(context);
                break;
        }
    }

    /**
     * Closes the last stretch, stores the night's total sleep and stops recording.
     */
    private void finishNight(Context context, String time) {
        SleepRecordingService.stopTimer();
        SleepTrackerHelper.writeToFile("\n\nET: " + time, context);
        SleepTrackerHelper.addRecordToDatabase(context, "ET", time);
        AppDatabase database = AppDatabase.getDatabaseInstance(context);
        long duration = SleepTrackerHelper.getSleepDuration();
        if (duration > 0)
            database.sleepInfoDao().insertSleepInfo(new SleepInfo(SleepTrackerHelper.getTime(time), duration, false));
        database.sleepDao().deactivateSleepRecords();
        SleepRecordingService.stopService();
        CheckDeviceMovementService.stopService();
    }
}
