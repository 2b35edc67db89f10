/*
 * Posts a reminder notification each time WorkManager runs this worker. doWork gets the
 * NotificationManager from the application context and on Android 8.0 and above creates the
 * notification channel first. It then builds a PendingIntent that opens MainActivity and posts the
 * notification under a fixed id. It returns failure when the notification service is unavailable
 * and success once the notification is posted.
 */
package misync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evvario.ihp.R;

import dashboard.MainActivity;

/**
 * The daily reminder, scheduled by MainActivity for Xiaomi band users, to sync the band so that
 * the day's steps reach the app. Tapping it opens the dashboard.
 */
public class NotifyWorker extends Worker {

    /**
     * On API 26 and above this must match the channel created in doWork, or the notification is
     * not shown.
     */
    private static final String CHANNEL_ID = "mi_sync_reminder";
    /**
     * A fixed id means a later run replaces the reminder still in the shade instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 4701;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager nothing can be posted, so the run reports failure rather than success.
        if (manager == null) {
            return Result.failure();
        }
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.mi_sync_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From API 31 a PendingIntent must state its mutability; UPDATE_CURRENT makes request code
        // 0 keep this intent's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mi_sync)
                .setContentTitle(context.getString(R.string.mi_sync_notification_title))
                .setContentText(context.getString(R.string.mi_sync_notification_message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        return Result.success();
    }
}
