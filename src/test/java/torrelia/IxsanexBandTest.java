/*
 * Runs the Ixsanex band's sign-in, sync and disconnect through the trackers screen, the step
 * counters' page, the dashboard and the history. The band's login is a web view inside the SDK's
 * auth dialog. openLoginDialog reaches it by sending the broadcast a row button sends,
 * submitLoginPage posts the login form to the backend, and redirect hands the answer to the
 * dialog's web view client as a navigation. The SDK's singletons keep state across screens, so
 * assertions read them directly alongside the backend's tables.
 */
package torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.AppTestCase;
import application.MyApplication;
import backend.PageResource;
import com.evvario.ihp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.ble.BandManager;
import com.ixsanex.sdk.utils.SessionStore;
import com.ixsanex.sdk.utils.SettingsStore;
import dashboard.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import utils.SharedDatabase;
import welmelin.ActivityHistoryFragment;

public class IxsanexBandTest extends AppTestCase {

    @Before
    public void noDeveloperSettings() {
        // SettingsStore is a singleton, so its developer settings are cleared before each test.
        SettingsStore.getInstance().setDeveloperSettings(null);
    }

    /** Opens the trackers screen and presses connect with the band chosen; returns the login dialog's web view. */
    private static WebView openLoginDialog(MainActivity main) {
        main.onNavigationDrawerItemSelected(9, 0, "");
        waitFor("the trackers screen", () -> dashboard(main) instanceof ConnectTrackerFragment);
        // The button is pressed with the connect label, as a row does when the band is not
        // connected.
        trackerButton(main, R.string.connect);
        waitFor("the login dialog", () -> IxsanexManager.getInstance().authDialog != null && IxsanexManager.getInstance().authDialog.isShowing());
        // The web view is looked up inside the dialog, not in the fragment's layout.
        return IxsanexManager.getInstance().authDialog.findViewById(R.id.webviewDialog);
    }

    /** What the band's row button on the trackers screen sends when pressed with the label. */
    private static void trackerButton(MainActivity main, int label) {
        Intent intent = new Intent("broadcast_tracker_selection").putExtra("tracker", "ixsanex").putExtra("button_text", main.getString(label));
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver
        // before this returns.
        LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the login page's form answers (the page's redirect), as the web view would be sent to it. */
    private String submitLoginPage(String loadedUrl, String email, String password) throws Exception {
        Uri page = Uri.parse(loadedUrl);
        // The clientID is copied from the loaded page's query, as the page's own form would send
        // it.
        String form = "clientID=" + page.getQueryParameter("clientID") + "&email=" + email + "&password=" + password;
        // The form answers with a path. It is appended to the band URL with "/band" removed, so
        // the result is an address on the server root.
        return backend.bandUrl().replace("/band", "") + submitForm(backend.bandUrl() + "/ExternalLogin", form);
    }

    private static void redirect(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theBandConnectsItsWeekReachesTheBackendAndItDisconnects() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        WebView webView = openLoginDialog(main);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The login page must be the band server's ExternalLogin, opened with the app's configured
        // client id.
        assertTrue(loaded, loaded.startsWith(backend.bandUrl() + "/ExternalLogin?clientID=YOUR_IXSANEX_CLIENT_ID"));
        redirect(webView, submitLoginPage(loaded, "ana@example.com", "band-5678"));
        // A successful login sets the app's band flag, closes the dialog and leaves exactly one
        // band session.
        waitFor("the band session", () -> MyApplication.getInstance().getIsIxsanexSelected());
        assertFalse(IxsanexManager.getInstance().authDialog.isShowing());
        assertEquals(1, backend.table("band_sessions").size());

        // Back on the dashboard the band nearby is synced, and the days from the last sync on are posted.
        String week = LocalDate.now().minusDays(6).toString();
        // Setting the last sync date six days back makes the sync cover seven days, from that date
        // through today.
        SharedDatabase.getInstance(main).setPreferenceValue("last_sync_date", week);
        main.onNavigationDrawerItemSelected(0, -1, "");
        waitFor("the scan", () -> BandManager.getInstance().scanning);
        // Advancing the main looper six seconds runs the work that the scan posted for up to that
        // far ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // band.days.get(0) is matched against today's row, with its element 0 as the step count.
        waitFor("today's steps from the band", () -> backend.where("steps", "user", 1).stream()
                .anyMatch(row -> row.get("date").getAsString().equals(LocalDate.now().toString()) && row.get("steps").getAsLong() == band.days.get(0)[0]));
        waitFor("the band's steps", () -> backend.where("steps", "user", 1).stream()
                .anyMatch(row -> row.get("date").getAsString().equals(week) && row.get("steps").getAsLong() == 4100));
        // A band day must be posted exactly when it is on or after the last sync date. ISO dates
        // compare as strings in date order, so a day seven days back compares below week and must
        // be absent.
        for (JsonElement element : backend.table("band_activity")) {
            JsonObject day = element.getAsJsonObject();
            String date = day.get("date").getAsString();
            boolean posted = backend.where("steps", "user", 1).stream()
                    .anyMatch(row -> row.get("date").getAsString().equals(date) && row.get("steps").getAsLong() == day.get("steps").getAsLong());
            assertEquals(date, date.compareTo(week) >= 0, posted);
        }

        // The screen is reopened only after the dashboard has replaced it, so the trackerName wait
        // reads a fresh fragment that learned the connection from services/.
        waitFor("the dashboard again", () -> !(dashboard(main) instanceof ConnectTrackerFragment));
        main.onNavigationDrawerItemSelected(9, 0, "");
        waitFor("the trackers screen", () -> dashboard(main) instanceof ConnectTrackerFragment);
        ConnectTrackerFragment screen = (ConnectTrackerFragment) dashboard(main);
        waitFor("the band connected from services/", () -> "ixsanex".equals(screen.trackerName));
        screen.btnProceed.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Disconnecting must end the band session, remove the service, clear the app's band flag
        // and leave the SDK with no stored session.
        waitFor("the band session to end", () -> backend.table("band_sessions").size() == 0);
        waitFor("the band's service to go", () -> backend.find("services", "name", "ixsanex") == null);
        waitFor("the band to be unselected", () -> !MyApplication.getInstance().getIsIxsanexSelected());
        assertEquals(null, SessionStore.getInstance().getSession());

        // The band day's active minutes reach the history beside its steps.
        main.onNavigationDrawerItemSelected(5, 0, "");
        waitFor("the history", () -> dashboard(main) instanceof ActivityHistoryFragment && !((ActivityHistoryFragment) dashboard(main)).days.isEmpty());
        // The first history entry is today's. Its text must end with the band's steps and that
        // day's element 3 followed by "min".
        String today = ((ActivityHistoryFragment) dashboard(main)).days.get(0);
        assertTrue(today, today.endsWith("\nSteps: " + band.days.get(0)[0] + " steps, " + band.days.get(0)[3] + " min"));
    }

    /** Signs in on the band's login page and goes back from the screen before the band has checked the code. */
    private void signInAndGoBack(MainActivity main, WebView webView) throws Exception {
        redirect(webView, submitLoginPage(shadowOf(webView).getLastLoadedUrl(), "ana@example.com", "band-5678"));
        // Going back right after the redirect leaves the screen while the code is still being
        // checked, and the service must still be posted.
        main.onBackPressed();
        waitFor("the band's service", () -> backend.find("services", "name", "ixsanex") != null);
    }

    @Test
    public void theBandConnectsWhenTheUserGoesBackFromTheTrackersScreenDuringItsLogin() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        signInAndGoBack(main, openLoginDialog(main));
    }

    @Test
    public void theBandConnectsWhenTheUserGoesBackFromTheStepCountersPageDuringItsLogin() throws Exception {
        MainActivity main = signIn("ben@example.com", "walk-5678");
        waitFor("the dashboard's settings", () -> SharedDatabase.getInstance(main).getPreferenceValue("display_activity_trackers", false));
        // The dashboard's replies are awaited first, so the trackers screen is opened on a settled
        // dashboard.
        waitForDashboardReplies(main);
        main.onNavigationDrawerItemSelected(9, 0, "");
        // The list's adapter is set once the screen's services reply has arrived.
        waitFor("the trackers list", () -> dashboard(main) instanceof ConnectTrackerFragment
                && ((ConnectTrackerFragment) dashboard(main)).rvStepsTracker.getAdapter() != null);
        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) ((ConnectTrackerFragment) dashboard(main)).rvStepsTracker.getAdapter();
        waitFor("the rows", () -> adapter.childViewHolder != null);
        adapter.childViewHolder.tvTrackerChild.performClick();
        waitFor("the step counters' page", () -> dashboard(main) instanceof StepsCounterFragment && dashboard(main).isResumed());
        ((StepsCounterFragment) dashboard(main)).tvIxsanex.performClick();
        waitFor("the login dialog", () -> IxsanexManager.getInstance().authDialog != null && IxsanexManager.getInstance().authDialog.isShowing());
        signInAndGoBack(main, IxsanexManager.getInstance().authDialog.findViewById(R.id.webviewDialog));
    }

    @Test
    public void aRefusedCodeAWrongPasswordAClosedDialogAndAFailedPageEachReachTheScreen() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        WebView webView = openLoginDialog(main);
        // A code the backend never issued must be refused even though the redirect says
        // success=true.
        redirect(webView, backend.bandUrl() + "/LoginResult?code=made-up&success=true&message=Signed+in");
        waitFor("the refusal", () -> "The code was refused".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.getInstance().getIsIxsanexSelected());
        assertEquals(0, backend.table("band_sessions").size());

        webView = openLoginDialog(main);
        redirect(webView, submitLoginPage(shadowOf(webView).getLastLoadedUrl(), "ana@example.com", "wrong"));
        waitFor("the wrong password", () -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));

        webView = openLoginDialog(main);
        // The flag is set first, so the wait proves that the close button clears it.
        MyApplication.getInstance().setIxsanexSelected(true);
        IxsanexManager.getInstance().authDialog.findViewById(R.id.closeButton).performClick();
        waitFor("the cancellation", () -> !MyApplication.getInstance().getIsIxsanexSelected());
        assertFalse(IxsanexManager.getInstance().authDialog.isShowing());
        assertEquals(0, backend.table("band_sessions").size());

        // A picture of the page that fails to load leaves the dialog open; the page failing closes it.
        webView = openLoginDialog(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, new PageResource(backend.bandUrl() + "/logo.png", false), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IxsanexManager.getInstance().authDialog.isShowing());
        client.onReceivedError(webView, new PageResource(shadowOf(webView).getLastLoadedUrl(), true), null);
        waitFor("the no-connection error", () -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(IxsanexManager.getInstance().authDialog.isShowing());
    }
}
