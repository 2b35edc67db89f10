package sleep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sleep.service.SleepRecordingService;
import sleep.utils.SleepTrackerHelper;

/**
 * Fires at the sleep end time: arms the next night's alarm and tells a running recording to end
 * the night (SleepRecordingService's DeviceWakeReceiver does it).
 */
public class SleepFinishAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SleepTrackerHelper.setFinishSleepTimeAlarm(context);
        if (SleepRecordingService.isRunning)
            context.sendBroadcast(new Intent(DeviceWakeReceiver.ACTION_SLEEP_FINISH).setPackage(context.getPackageName()));
    }
}
