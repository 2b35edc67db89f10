/*
 * Drives the trackers screen, the step counters' page and the activity trackers' page of
 * MainActivity end to end, checking the backend's tables after each step. Each test follows the
 * same path. It signs in, opens the screen with openTrackers and picks a row through pick or
 * proceedWith. It then answers the provider's consent form with consent, which posts the form over
 * HTTP and hands the resulting redirect to the web view's client. Static keys and the adapter's
 * static selection are cleared before each opening, so waits only pass on values the screen writes
 * again. syncsAndDisconnects holds the checks shared by every web-connected tracker.
 */
package torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import application.AppTestCase;
import application.MyApplication;
import com.evvario.ihp.R;
import com.google.gson.JsonObject;
import dashboard.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.SharedDatabase;

public class ConnectTrackerTest extends AppTestCase {

    /** Opens drawer 9; returns the screen once services/ and the keys arrived. */
    private ConnectTrackerFragment openTrackers(MainActivity main) {
        // Both statics outlive a screen. Clearing them first means the key wait below passes only
        // once this opening has set the key again, and no row stays selected from an earlier call.
        ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY = "";
        StepsActivityAdapterParent.selectedTracker = "";
        main.onNavigationDrawerItemSelected(9, 0, "");
        waitFor("the trackers screen", () -> dashboard(main) instanceof ConnectTrackerFragment);
        // The screen writes this exact value when its reply has been applied, so matching it shows
        // more than that the fragment is attached.
        waitFor("the keys", () -> "fitbit-client-7".equals(ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY));
        return (ConnectTrackerFragment) dashboard(main);
    }

    /** Picks the steps tracker's row, as a tap on it does, and presses Proceed. */
    static void proceedWith(ConnectTrackerFragment screen, String tracker) {
        pick(screen, tracker);
        // Proceed acts on the selection that pick left on the adapter, so the pick must come
        // first; if no row matched, Proceed sees no choice.
        screen.btnProceed.performClick();
    }

    /** Picks the tracker in the step counters' row, as a tap on it does; returns the list's adapter. */
    private static StepsActivityAdapterParent pick(ConnectTrackerFragment screen, String tracker) {
        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) screen.rvStepsTracker.getAdapter();
        // Selecting is only attempted once the list is filled and a row holder has been bound.
        waitFor("the rows", () -> adapter.listOfStepsTracker != null && adapter.childViewHolder != null);
        // Every row whose name matches is selected by position, as a tap would select it. A name
        // with no row selects nothing, and the adapter is still returned.
        for (int i = 0; i < adapter.listOfStepsTracker.size(); i++) {
            if (adapter.listOfStepsTracker.get(i).name.equals(tracker)) {
                adapter.selectedTracker(i, false);
            }
        }
        return adapter;
    }

    /** Answers the stand-in's consent form (Ana's account; allow or deny) and hands its redirect to the web view. */
    private static void consent(WebView webView, boolean allow) throws Exception {
        // The form goes to the URL the web view was last asked to load, query included, so it
        // answers whatever authorize page the app built. allow=no takes the deny path.
        String redirect = submitForm(shadowOf(webView).getLastLoadedUrl(), "email=ana@example.com&allow=" + (allow ? "yes" : "no"));
        // The test web view does not follow redirects, so the redirect is passed to the app's
        // client as a navigation would pass it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    @Test
    public void fitbitConnectsThroughItsSignInSyncsAndDisconnects() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        proceedWith(screen, "fitbit");
        consent(screen.webView, true);
        waitFor("fitbit connected", () -> "fitbit".equals(screen.trackerName));
        // The services row must carry the user id that came back with the token. The stored access
        // token is looked up in tracker_tokens, and that row's user_id is compared with
        // encoded_user_id.
        JsonObject row = backend.find("services", "name", "fitbit");
        assertEquals(backend.find("tracker_tokens", "access_token", row.get("access_token").getAsString()).get("user_id").getAsString(),
                row.get("encoded_user_id").getAsString());
        syncsAndDisconnects(main, screen, "fitbit");
    }

    /** The connected tracker shows Disconnect, syncs from its icon and disconnects after the warning. */
    private void syncsAndDisconnects(MainActivity main, ConnectTrackerFragment screen, String tracker) {
        // Once connected, the Proceed button reads the disconnect label instead of the connect
        // label.
        assertEquals(main.getString(R.string.label_disconnect), screen.btnProceed.getText().toString());
        screen.ivSyncTracker.performClick();
        // The toast text is built from the tracker name, e.g. "Syncing fitbit started.", and
        // exactly one syncs row must follow from one tap.
        waitFor("the sync", () -> ("Syncing " + tracker + " started.").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.table("syncs").size());

        // The same button now disconnects, but only after the warning dialog's positive button is
        // pressed.
        screen.btnProceed.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label comparison ignores case. The label returning to the connect text, together
        // with an empty services table, shows that the service was removed on the backend.
        waitFor(tracker + " disconnected", () -> screen.btnProceed.getText().toString().equalsIgnoreCase(main.getString(R.string.connect)));
        assertEquals(0, backend.table("services").size());
    }

    @Test
    public void misfitExchangesItsCodeAtItsOwnTokenAddress() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        proceedWith(screen, "misfit");
        consent(screen.webView, true);
        waitFor("misfit connected", () -> "misfit".equals(screen.trackerName));
        // The services row must hold the access token of the first and only exchanged token.
        assertEquals(backend.table("tracker_tokens").get(0).getAsJsonObject().get("access_token").getAsString(),
                backend.find("services", "name", "misfit").get("access_token").getAsString());
        syncsAndDisconnects(main, screen, "misfit");
    }

    @Test
    public void garminSignsInOnTheAppsServerWithTheUsersTokenAndCountsTheImageServersPageAsDone() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        proceedWith(screen, "garmin");
        // The page is fetched again with the extra headers the app sent along with its load, so
        // the server answers as it did for the app.
        String page = shadowOf(screen.webView).getLastLoadedUrl();
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        shadowOf(screen.webView).getLastAdditionalHttpHeaders().forEach(get::setRequestProperty);
        // The request token is read from the page's form field; the pattern expects
        // name=oauth_token written without quotes and a value of word characters only.
        Matcher request = Pattern.compile("name=oauth_token value=\"(\\w+)\"").matcher(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(request.find());
        // Allowing with that token answers with the next address, which must be on the server that
        // getImgBaseUrl names.
        String done = submitForm(page, "oauth_token=" + request.group(1) + "&allow=yes");
        assertTrue(done.startsWith(MyApplication.getInstance().getImgBaseUrl()));
        // The first client reloads the image server's page with the token; the second counts its load as the sign-in.
        shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, done);
        shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, shadowOf(screen.webView).getLastLoadedUrl());
        waitFor("garmin connected", () -> "garmin".equals(screen.trackerName));
        syncsAndDisconnects(main, screen, "garmin");
    }

    @Test
    public void aDeniedConsentARefusedExchangeAndNoChoiceConnectNothing() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        // With no row picked, Proceed only toasts the select-a-tracker message.
        screen.btnProceed.performClick();
        assertEquals(main.getString(R.string.message_select_tracker), ShadowToast.getTextOfLatestToast());

        proceedWith(screen, "fitbit");
        consent(screen.webView, false);
        // The first, denied consent must store nothing. A wrong secret makes the next code
        // exchange fail, so this second attempt takes the refused-exchange path.
        ConnectedAppsConstants.FITBIT_APP_CLIENT_SECRET = "not-the-secret";
        proceedWith(screen, "fitbit");
        // AsyncTask's shared pool counts finished tasks. Recording the count before consent and
        // waiting for it to grow shows the exchange has run; e.g. a count of 12 before means at
        // least 13 after.
        ThreadPoolExecutor exchanges = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = exchanges.getCompletedTaskCount();
        consent(screen.webView, true);
        waitFor("the refused exchange", () -> exchanges.getCompletedTaskCount() > done);
        // Idling the main looper runs whatever the finished task posted back to the main thread
        // before the checks read the results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.table("tracker_tokens").size());
        assertNull(backend.find("services", "name", "fitbit"));
        // Neither the denial nor the failed exchange may count as a connection, so trackerName
        // stays empty.
        assertEquals("", screen.trackerName);
    }

    @Test
    public void theSleepTrackerSwitchAndStartTimeSetAlarmsAndReachTheBackend() {
        // Sleep activities are enabled for the second user (pk 2) before sign-in.
        backend.find("users", "pk", 2).addProperty("allow_sleep_activities", true);
        MainActivity main = signIn("ben@example.com", "walk-5678");
        // The screen is opened only after the dashboard's reply has set display_activity_trackers
        // to true.
        waitFor("the dashboard's settings", () -> SharedDatabase.getInstance(main).getPreferenceValue("display_activity_trackers", false));
        RecyclerView rows = openTrackers(main).rvStepsTracker;
        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) rows.getAdapter();
        // The sleep row is at position 2 of the three, and scrolling there makes the list bind its
        // holder.
        assertEquals(3, adapter.getItemCount());
        rows.scrollToPosition(2);
        waitFor("the sleep row", () -> adapter.sleepTrackerViewHolder != null);
        // Switching on must post a sleep_tracker service. The wait needs both the row and a true
        // status; an end time must then be present too, and exactly two alarms must be scheduled.
        adapter.sleepTrackerViewHolder.switchSleepTracker.setChecked(true);
        waitFor("the sleep tracker on", () -> backend.find("services", "name", "sleep_tracker") != null
                && backend.find("services", "name", "sleep_tracker").get("sleep_tracker_status").getAsBoolean());
        assertTrue(backend.find("services", "name", "sleep_tracker").has("sleep_tracker_end_time"));
        assertEquals(2, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        adapter.sleepTrackerViewHolder.tvSleepStartTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked time is local, but the backend's start time is in UTC. The expected text is
        // today's 21:45 in the device zone converted to UTC, e.g. 19:45 in a UTC+2 zone, matched
        // after the T of a date-time; LocalTime.toString drops zero seconds, giving HH:mm.
        String utc = java.time.LocalDate.now().atTime(21, 45).atZone(java.time.ZoneId.systemDefault())
                .withZoneSameInstant(java.time.ZoneOffset.UTC).toLocalTime().toString();
        waitFor("the start time", () -> backend.find("services", "name", "sleep_tracker").get("sleep_tracker_start_time").getAsString().contains("T" + utc));
        assertEquals("sleep_tracker is not listed as a tracker", "", openTrackers(main).trackerName);
    }

    @Test
    public void polarPostsItsOwnValuesAndAConnectedTrackerIsWarnedOfBeforeAnother() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        // Here the row's own status button connects instead of Proceed. The looper is idled so the
        // button's work reaches the web view before consent.
        StepsActivityAdapterParent picked = pick(screen, "polar");
        picked.childViewHolder.btnTrackerStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        consent(screen.webView, true);
        waitFor("polar connected", () -> "polar".equals(screen.trackerName));
        StepsActivityAdapterParent shown = (StepsActivityAdapterParent) screen.rvStepsTracker.getAdapter();
        // After connecting, the screen sets a new adapter. Waiting for one other than picked
        // ensures the checks read the rebuilt rows.
        waitFor("the rows again", () -> shown != picked && shown.childViewHolder != null);
        assertTrue(shown.listOfStepsTracker.stream().anyMatch(tracker -> tracker.name.equals("polar") && tracker.connected));
        assertEquals(main.getString(R.string.label_disconnect), shown.childViewHolder.btnTrackerStatus.getText().toString());
        JsonObject token = backend.table("tracker_tokens").get(0).getAsJsonObject();
        JsonObject row = backend.find("services", "name", "polar");
        // Fields are mapped under new names: the token's expires_in becomes expires_at and
        // x_user_id becomes encoded_user_id.
        assertEquals(token.get("access_token").getAsString(), row.get("access_token").getAsString());
        assertEquals(token.get("expires_in").getAsString(), row.get("expires_at").getAsString());
        assertEquals(token.get("x_user_id").getAsString(), row.get("encoded_user_id").getAsString());

        // Picking another tracker while polar is connected shows a warning naming polar; declining
        // it must keep the single services row.
        proceedWith(screen, "fitbit");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("polar"));
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.table("services").size());
    }

    @Test
    public void weChatConnectsFromItsHelpScreenAndLeaves() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        // This tracker opens a help screen as a child fragment, found by the tag XiaomiHelpScreen,
        // instead of a web sign-in.
        proceedWith(screen, "wechat");
        shadowOf(Looper.getMainLooper()).idle();
        HelpScreenFragment help = (HelpScreenFragment) screen.getChildFragmentManager().findFragmentByTag("XiaomiHelpScreen");
        waitFor("the help's connect button", () -> help.getView() != null && help.getView().findViewById(R.id.btn_connect) != null);
        help.getView().findViewById(R.id.btn_connect).performClick();
        waitFor("wechat connected", () -> "wechat".equals(screen.trackerName));
        // After the help's connect button is pressed, the screen counts wechat as connected and
        // the help has no dialog left.
        assertNull(help.getDialog());

        // Disconnecting needs the warning's positive button, and both the services table and
        // trackerName must end up empty.
        screen.btnProceed.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("wechat disconnected", () -> backend.table("services").size() == 0 && screen.trackerName.isEmpty());
    }

    @Test
    public void theSectionTitlesOpenTheStepCounterAndActivityTrackerPagesWhoseButtonsConnectOneAtATime() throws Exception {
        MainActivity main = signIn("ben@example.com", "walk-5678");
        waitFor("the dashboard's settings", () -> SharedDatabase.getInstance(main).getPreferenceValue("display_activity_trackers", false));
        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) openTrackers(main).rvStepsTracker.getAdapter();
        waitFor("the rows", () -> adapter.childViewHolder != null);
        // The section title opens the step counters' page. Waiting for isResumed keeps the clicks
        // off a page that is still starting.
        adapter.childViewHolder.tvTrackerChild.performClick();
        waitFor("the step counters' page", () -> dashboard(main) instanceof StepsCounterFragment && dashboard(main).isResumed());
        StepsCounterFragment steps = (StepsCounterFragment) dashboard(main);
        steps.tvFitbit.performClick();
        consent(steps.webView, true);
        waitFor("fitbit connected", () -> steps.isFitbitConnected);
        assertEquals(main.getString(R.string.label_disconnect), steps.tvFitbit.getText().toString());
        // The page keeps its own connected flag and also saves the choice as the selected_tracker
        // preference.
        assertEquals("fitbit", SharedDatabase.getInstance(main).getPreferenceValue("selected_tracker", ""));
        // With one step counter connected, tapping another only toasts tracker_already_connected.
        steps.tvGoogle.performClick();
        assertEquals(main.getString(R.string.tracker_already_connected), ShadowToast.getTextOfLatestToast());
        steps.tvFitbit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("fitbit disconnected", () -> !steps.isFitbitConnected && backend.table("services").size() == 0);

        steps.getView().findViewById(R.id.tv_activity_tracker).performClick();
        waitFor("the activity trackers' page", () -> dashboard(main) instanceof ConnectAppsNewFragment && dashboard(main).isResumed());
        ConnectAppsNewFragment apps = (ConnectAppsNewFragment) dashboard(main);
        apps.tvStrava.performClick();
        consent(apps.webView, true);
        waitFor("strava connected", () -> apps.isStravaConnected);
        JsonObject strava = backend.find("services", "name", "strava");
        // The exchanged refresh token is stored as the service's access_token_secret.
        assertEquals(backend.find("tracker_tokens", "access_token", strava.get("access_token").getAsString()).get("refresh_token").getAsString(),
                strava.get("access_token_secret").getAsString());
        // Unlike the step counters, a second strava tap disconnects with no dialog to confirm.
        apps.tvStrava.performClick();
        waitFor("strava disconnected", () -> !apps.isStravaConnected && backend.table("services").size() == 0);
    }

    @Test
    public void theStepCountersPageStaysResetWhenTheServerCannotBeReached() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) openTrackers(main).rvStepsTracker.getAdapter();
        waitFor("the rows", () -> adapter.childViewHolder != null);
        // Stopping the backend before the page opens makes the page's services request fail.
        backend.stop();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = requests.getCompletedTaskCount();
        adapter.childViewHolder.tvTrackerChild.performClick();
        waitFor("the step counters' page", () -> dashboard(main) instanceof StepsCounterFragment && dashboard(main).isResumed());
        // Counting pool completions, as in the refused exchange, shows the failed request has
        // finished; idling then runs its result on the main thread.
        waitFor("the failed services/ request", () -> requests.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
        StepsCounterFragment steps = (StepsCounterFragment) dashboard(main);
        // Labels are compared upper-cased, and every connected flag must stay false, so a failed
        // reply leaves the page as if nothing were connected.
        assertEquals(main.getString(R.string.connect).toUpperCase(), steps.tvFitbit.getText().toString().toUpperCase());
        assertTrue(!steps.isFitbitConnected && !steps.isPolarConnected && !steps.isGarminConnected);
    }
}
