/*
 * Exercises the push path from a message to the screen it opens. A payload fed to the FCM listener
 * service must become exactly one notification, and its content intent opens the push screen. That
 * screen clears the notification, marks its backend row read and routes its button to an event or
 * to the dashboard. Other tests cover reward pushes whose id is missing or not numeric, a push
 * opened after the process starts, and chat that registers the push token and ends on logout.
 * Every test first signs in the same seeded user.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import application.AppTestCase;
import checkin.EventDetailViewActivity;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicommons.people.contact.Contact;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushTest extends AppTestCase {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheEvent() {
        signIn("ana@example.com", "walk-1234");
        Context app = RuntimeEnvironment.getApplication();
        // Every extra is a string, the numeric pk, event and badge counter included, as a push
        // payload carries them; pk 4 is the notifications row checked after the screen opens.
        Intent message = new Intent(app, FCMListernerService.class).putExtra("pk", "4").putExtra("event", "2")
                .putExtra("reward", "0").putExtra("message", "Yoga in the Park is this Saturday.").putExtra("badge_counter", "2");
        // startCommand runs the service's command path once, with flags 0 and start id 1.
        Robolectric.buildService(FCMListernerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

        // The intent saved behind the notification's PendingIntent is launched directly; it is the
        // same intent a tap would deliver.
        PushScreenActivity push = launch(PushScreenActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // Opening the push screen is expected to cancel the notification, so the manager must hold
        // none.
        assertEquals(0, shadowOf(manager).size());
        waitFor("the notification marked read", () -> backend.find("notifications", "pk", 4).get("is_read").getAsBoolean());
        waitFor("the event button", () -> push.buttonDashboard.getText().toString().equals("Go to event"));
        push.buttonDashboard.performClick();
        assertTrue(nextStarted(push, EventDetailViewActivity.class).getStringExtra("event_json").contains("Yoga in the Park"));
    }

    @Test
    public void aPushStartsTheProcessAndItsDashboardLoadsTheTiersPictures() {
        signIn("ana@example.com", "walk-1234");
        startProcess();
        // With only a msg extra there is no event to route to, so the button is expected to start
        // MainActivity.
        PushScreenActivity push = launch(PushScreenActivity.class, new Intent().putExtra("msg", "Keep walking!"));
        push.buttonDashboard.performClick();
        MainActivity main = launch(MainActivity.class, nextStarted(push, MainActivity.class));
        // The view is checked for null first because the dashboard fragment may not have created
        // it yet; all three tier image views must then hold a BitmapDrawable.
        waitFor("the tiers' pictures", () -> dashboard(main).getView() != null
                && ((ImageView) dashboard(main).getView().findViewById(R.id.image_target_first)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) dashboard(main).getView().findViewById(R.id.image_target_second)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) dashboard(main).getView().findViewById(R.id.image_target_third)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRewardPushWithoutANumericIdLeadsToTheDashboard() {
        signIn("ana@example.com", "walk-1234");
        // Both a missing id (a null extra) and a non-numeric one are tried, and each must send the
        // button to MainActivity.
        for (String id : new String[]{null, "none"}) {
            PushScreenActivity push = launch(PushScreenActivity.class, new Intent().putExtra("msg", "A reward")
                    .putExtra("isEventPush", "false").putExtra("eventId", id));
            push.buttonDashboard.performClick();
            nextStarted(push, MainActivity.class);
        }
    }

    @Test
    public void chatRegistersThePushTokenLoadsTheChatUsersAndLogoutEndsIt() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        Intent started;
        // Started services are drained in order until the registration service turns up, which
        // skips any other services started during sign-in.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class, started).create().get();
        // onHandleIntent is called directly on the created service, so registration runs on the
        // test thread before the wait below.
        registration.onHandleIntent(started);
        waitFor("the push token", () -> Applozic.getInstance(main).getDeviceRegistrationId() != null);

        // Drawer position 20 opens chat in its own activity.
        main.onNavigationDrawerItemSelected(20, 0, "");
        ConversationActivity chat = launch(ConversationActivity.class, nextStarted(main, ConversationActivity.class));
        MobiComUserPreference session = MobiComUserPreference.getInstance(main);
        // The token the registration service obtained must be the one the chat session holds.
        assertEquals(registration.token, session.getDeviceRegistrationId());
        List<String> names = new ArrayList<>();
        for (Contact contact : new AppContactService(main).getAll()) {
            names.add(contact.getFullName());
        }
        // The contact list must hold exactly these three names in this order; the signed-in user
        // is not among them.
        assertEquals(Arrays.asList("Ben Tan", "Cai Ong", "Dee Ng"), names);
        assertTrue(screenText(chat.getWindow().getDecorView()).contains("Cai Ong"));

        // Drawer position 11 is expected to log out, and the chat session must end with it.
        main.onNavigationDrawerItemSelected(11, 0, "");
        waitFor("the chat session to end", () -> !session.isLoggedIn());
    }
}
