/*
 * Base for tests that begin on the weight-loss dashboard. openDashboard puts a session for user 4
 * in the backend and the same token and e-mail in SharedDatabase. It then starts the app process
 * and builds MainActivity as if coming from login, and waits until the weight-loss fragment is on
 * screen. Afterwards, dashboard() reads that fragment from main, and weigh adds dated rows to the
 * backend's weights table.
 */
package application;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import dashboard.MainActivity;
import dashboard.WeightLossChallengeFragment;
import ellanor.AppSettings;
import utils.SharedDatabase;

/** Dee (dee@example.com) signed in as LoginActivity stores her, on the weight-loss dashboard. */
public abstract class WeightLossTestCase extends AppTestCase {

    /**
     * Set by openDashboard and null before it runs, so dashboard() cannot be called earlier.
     */
    protected ActivityController<MainActivity> main;

    protected WeightLossChallengeFragment openDashboard() {
        // The backend resolves this token to user pk 4, and it must equal the token stored in
        // SharedDatabase below so the app's requests reach that user.
        backend.sessions.put("dee-token", 4);
        SharedDatabase database = SharedDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.setPreferenceValue("token", "dee-token");
        database.setPreferenceValue("email", "dee@example.com");
        // user-stat/latest/'s reply, which sets the last weight, lands before the test goes on.
        AppSettings.setLastWeight(RuntimeEnvironment.getApplication(), -1);
        startProcess();
        // setup() runs the activity through create, start and resume, and isFromLogin is passed as
        // true, as login passes it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isFromLogin", true)).setup();
        // All three checks must hold at once: the fragment with its view, the "Rank" text, and a
        // last weight other than the -1 set above, which only the user-stat reply replaces.
        waitFor("the weight-loss dashboard", () -> dashboard() != null && screenText(dashboard().getView()).contains("Rank")
                && AppSettings.getLastWeight(main.get()) != -1);
        return dashboard();
    }

    protected WeightLossChallengeFragment dashboard() {
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Gives null while another fragment holds the container or this one has no view yet, so
        // the waits that call it keep polling instead of failing.
        return shown instanceof WeightLossChallengeFragment && shown.getView() != null ? (WeightLossChallengeFragment) shown : null;
    }

    /** A weight row as the stand-in keeps it, some days back. */
    protected void weigh(int user, int daysAgo, double height, double weight) {
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        // LocalDate.toString gives an ISO date such as 2024-03-07 for daysAgo 3 when today is the
        // 10th, which is how the rows keep dates.
        row.addProperty("date", LocalDate.now().minusDays(daysAgo).toString());
        row.addProperty("height", height);
        row.addProperty("weight", weight);
        backend.insert("weights", row);
    }
}
