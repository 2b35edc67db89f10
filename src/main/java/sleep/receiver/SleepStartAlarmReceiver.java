package sleep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import sleep.service.CheckDeviceMovementService;
import sleep.service.SleepRecordingService;
import sleep.utils.SleepTrackerHelper;

import utils.SharedDatabase;

/**
 * Fires at the sleep start time: arms the next night's alarm and, while the sleep tracker is on,
 * starts recording.
 */
public class SleepStartAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exact alarms fire once, so the next night's is armed here.
        SleepTrackerHelper.setSleepTimeAlarm(context);
        if (!SharedDatabase.getInstance(context).getPreferenceValue("sleep_tracker_status", false))
            return;
        SleepTrackerHelper.writeToFile("\n\nSleep start: " + SleepTrackerHelper.getFormattedTime(), context);
        ContextCompat.startForegroundService(context, new Intent(context, SleepRecordingService.class));
        ContextCompat.startForegroundService(context, new Intent(context, CheckDeviceMovementService.class));
    }
}
