/*
 * Receives Firebase push messages and turns them into system notifications that open
 * PushScreenActivity. onMessageReceived first hands payloads recognised by MobiComPushReceiver to
 * that library. Payloads carrying "pk" are parsed, sorted into plain, event or reward pushes by
 * their "reward" and "event" fields, and passed to createNotification. createNotification packs
 * the push details into a PendingIntent and posts either a big-text or a big-picture notification.
 * Any other message, including one with no data, produces a fixed test notification; the notifyID
 * and badgeCount fields carry state from onMessageReceived into the builders and the launcher
 * badge.
 */
package gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import application.MyApplication;

import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvario.ihp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import utils.SharedDatabase;

public class FCMListernerService extends FirebaseMessagingService {

    /**
     * Also used as the channel's visible name in createNotificationChannel; every builder here
     * uses it, so all notifications land in this one channel on Android O and later.
     */
    public static final String CHANNEL_ID = "com.evvario.ihp";


    /**
     * Set to the current time in milliseconds for each handled push; text and picture notifications
     * are posted under this id, so a later push does not replace an earlier one.
     */
    public int notifyID;
    /**
     * Overwritten only when the push carries a non-blank "badge_counter", otherwise it keeps the
     * value it already held; zero or less clears the launcher badge instead of showing a count.
     */
    public int badgeCount = 0;

    /**
     * Posts a big-text notification under the current notifyID, so notifyID must be set first; the
     * test notification passes a null pendingIntent and therefore has no tap action.
     */
    private void buildNotification(String title, String message, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(title)
                .setContentText(message)
                .setDefaults(23)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The accent colour API exists only from Lollipop on, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.notification_color));
        }

        notificationManager.notify(notifyID, builder.build());
    }

    /**
     * Called before every post; creating a channel whose id already exists does not add a second
     * channel, and below Android O nothing is created because channels do not exist there.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Fallback for messages without a "pk" field, including those with an empty data map.
     */
    private void createTestNotification() {
        createNotificationChannel();
        String message = "Dummy message";
        String title = "Test Notification";
        buildNotification(title, message, null);
    }

    /**
     * Downloads and decodes synchronously on the calling thread. Returns null for a null or empty
     * URL, for any exception while connecting or reading, and whenever decodeStream cannot decode
     * the bytes.
     */
    @Nullable
    public static Bitmap getBitmapFromURL(@Nullable String strURL) {

        if (strURL != null && !strURL.equals("")) {
            try {
                URL url = new URL(strURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

                return bitmap;
            } catch (Exception e) {

                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Android versions above KitKat get ic_notification, while KitKat and older get the app icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon;
    }

    /**
     * eventID holds an event id or a reward id, depending on isEventPush ("plain", "true" or
     * "false" as chosen by onMessageReceived). A null or empty image gives a big-text
     * notification; otherwise image is a path appended to the stored image server.
     */
    public void createNotification(String message, @Nullable String image,
                                   String eventID, String isEventPush, int notificationpk, String url) {

        // Truncating the millisecond clock to int gives a varying value used as the PendingIntent
        // request code, so separate pushes keep separate extras.
        int requestCode = (int) System.currentTimeMillis();
        String title = getResources().getString(R.string.app_name);

        Intent pushIntent = new Intent(getApplicationContext(), PushScreenActivity.class);
        // Read by PushScreenActivity to cancel this exact notification, which is posted under the
        // same notifyID below.
        pushIntent.putExtra("notificationId", notifyID);
        pushIntent.putExtra("eventId", eventID);
        pushIntent.putExtra("isFromPush", true);
        pushIntent.putExtra("msg", message);
        pushIntent.putExtra("imageurl", image);
        pushIntent.putExtra("isEventPush", isEventPush);
        pushIntent.putExtra("selectedfragment", "");
        pushIntent.putExtra("pk", notificationpk);
        pushIntent.putExtra("url", url);
        // NEW_TASK together with CLEAR_TASK starts the push screen as the only activity of a fresh
        // task.
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
        // code; an explicit mutability flag is required for apps targeting Android 12 and later.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        createNotificationChannel();
        if (image != null) {
            if (image.equals("")) {
                buildNotification(title, message, pendingIntent);
            } else {
                // The URL is plain concatenation: a stored server value S and an image path p give
                // S followed by p, with no separator added. An empty preference leaves only the
                // path.
                Bitmap bitmap = getBitmapFromURL(SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_IMAGE_SERVER", "")
                        + image);

                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setBigContentTitle(title);
                notiStyle.setSummaryText(message);
                notiStyle.bigPicture(bitmap);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
                builder.setContentTitle(title)
                        .setContentText(message)
                        .setStyle(notiStyle)
                        .setSmallIcon(getNotificationIcon())
                        .setDefaults(23)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(getResources().getColor(R.color.notification_color));
                }

                // Same id as the "notificationId" extra, so opening the push screen removes this
                // notification.
                notificationManager.notify(notifyID, builder.build());

            }

        } else {

            buildNotification(title, message, pendingIntent);
        }
    }

    /**
     * Example: reward "0" and event "0" give a plain push; reward "0" and event "12" give an event
     * push with id "12"; reward "5" gives a reward push with id "5". optString returns "" for a
     * missing key, so a push without "reward" takes the reward branch with an empty id, and
     * PushScreenActivity then offers the dashboard.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        JSONObject jsonObject = null;
        if (remoteMessage.getData().size() > 0) {
            // The data map holds only strings, so every field below is read as text and parsed
            // where a number is needed.
            jsonObject = new JSONObject(remoteMessage.getData());
            if (MobiComPushReceiver.isMobiComPushNotification(remoteMessage.getData())) {
                MobiComPushReceiver.processMessageAsync(this, remoteMessage.getData());
                return;
            }


        }


        if (jsonObject != null && jsonObject.has("pk")) {

            try {
                String pk = jsonObject.optString("pk");
                String message = jsonObject.optString("message");
                String image = jsonObject.optString("image");
                String reward = jsonObject.optString("reward");
                String event = jsonObject.optString("event");
                String badgeCounts = jsonObject.optString("badge_counter");
                String url = jsonObject.optString("url");
                int notificationId = 0;
                // A non-numeric pk or badge_counter throws NumberFormatException, which the catch
                // below absorbs, so nothing is posted for that push.
                if (pk != null && !pk.trim().equals("")) {
                    notificationId = Integer.parseInt(pk);
                }

                if (badgeCounts != null && !badgeCounts.trim().equals("")) {
                    badgeCount = Integer.parseInt(badgeCounts);
                }


                String authtoken = MyApplication.getInstance().getAuthToken().trim();

                // Nothing is posted or badged while the trimmed auth token is empty.
                if (!authtoken.equalsIgnoreCase("")) {
                    // Must be set before createNotification, which reads it both for the intent
                    // extra and as the notification id.
                    notifyID = (int) System.currentTimeMillis();
                    if ("0".equalsIgnoreCase(reward) && "0".equalsIgnoreCase(event)) {


                        createNotification(message, image, event, "plain", notificationId, url);
                    } else if ("0".equalsIgnoreCase(reward)) {
                        createNotification(message, image, event, "true", notificationId, url);
                    } else {
                        createNotification(message, image, reward, "false", notificationId, url);
                    }

                    if (badgeCount > 0) {
                        ShortcutBadger.applyCount(this, badgeCount);
                    } else {
                        ShortcutBadger.removeCount(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            createTestNotification();
        }
    }


}
