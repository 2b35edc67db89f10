/*
 * Connects the step sources that read data on the device, namely Google Fit, Samsung Health and
 * Xiaomi through Fit, and checks today's total posted to the backend's steps table. Each test
 * first writes data on the device with fitSteps or HealthDataResolver. It then signs in and picks
 * the source on the trackers screen through ConnectTrackerTest.proceedWith, and todaysSteps reads
 * the posted total. Method names sort g, s, x, so the Google Fit test runs before Xiaomi's points
 * are added.
 */
package torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Value;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import dashboard.MainActivity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Collections;

/** The Fit store on the device outlives a test, so Google Fit's count is read before Xiaomi adds to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StepSourcesTest extends AppTestCase {

    /** Opens drawer 9 (Google Fit offered to the organisation) with location granted, as the user would have. */
    private ConnectTrackerFragment openTrackers(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onNavigationDrawerItemSelected(9, 0, "");
        waitFor("the trackers list", () -> dashboard(main) instanceof ConnectTrackerFragment
                && ((ConnectTrackerFragment) dashboard(main)).rvStepsTracker.getAdapter() != null);
        return (ConnectTrackerFragment) dashboard(main);
    }

    /** Steps that another app recorded into Google Fit on this device a minute ago. */
    private static void fitSteps(String app, int steps) {
        // Each call records one step-count delta point, timestamped a minute back so that it falls
        // on today except in the first minute after midnight.
        DataSet set = new DataSet();
        set.getDataPoints().add(new DataPoint(DataType.TYPE_STEP_COUNT_DELTA, new DataSource(app, "steps"), System.currentTimeMillis() - 60_000,
                Collections.singletonMap(DataType.TYPE_STEP_COUNT_DELTA.getFields().get(0), new Value(steps))));
        // The points are inserted with no client object, and the Google Fit test expects two calls
        // from one app to add up.
        Fitness.HistoryApi.insertData(null, set);
    }

    private int todaysSteps() {
        for (JsonObject row : backend.where("steps", "user", 1))
            if (row.get("date").getAsString().equals(LocalDate.now().toString()))
                return row.get("steps").getAsInt();
        // -1 marks that there is no row for today, so a wait for a count never passes before
        // anything is posted.
        return -1;
    }

    @Test
    public void googleFitConnectsFromTheTrackersScreenAndPostsTodaysStepsToTheDashboard() {
        // The first user's is_googlefit_enabled flag is set before sign-in.
        backend.find("users", "pk", 1).addProperty("is_googlefit_enabled", true);
        fitSteps("com.example.walker", 4000);
        fitSteps("com.example.walker", 2300);
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerTest.proceedWith(openTrackers(main), "googlefit");
        // 4000 + 2300 = 6300: both points from the same app make today's total.
        waitFor("today's Fit steps posted", () -> todaysSteps() == 6300);
        assertNotNull(backend.find("services", "name", "googlefit"));
        // The dashboard may show the count with or without a grouping separator.
        waitFor("the dashboard showing them", () -> screenText(dashboard(main).getView()).contains("6300")
                || screenText(dashboard(main).getView()).contains("6,300"));
    }

    @Test
    public void samsungHealthConnectsFromTheTrackersScreenPostsTodaysStepsAndDisconnectsOnTheStepCountersPage() {
        java.util.Map<String, Number> record = new java.util.HashMap<>();
        record.put(HealthConstants.StepCount.START_TIME, System.currentTimeMillis() - 60_000);
        record.put(HealthConstants.StepCount.COUNT, 3200);
        // One record of 3200 steps, timed a minute ago, is inserted with no store handle.
        new HealthDataResolver(null, null).insert(HealthConstants.StepCount.HEALTH_DATA_TYPE, new HealthData(record));
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerTest.proceedWith(openTrackers(main), "s_health");
        waitFor("today's S Health steps posted", () -> todaysSteps() == 3200);
        assertNotNull(backend.find("services", "name", "s_health"));
        waitForDashboardReplies(main);

        StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) openTrackers(main).rvStepsTracker.getAdapter();
        waitFor("the rows", () -> adapter.childViewHolder != null);
        adapter.childViewHolder.tvTrackerChild.performClick();
        waitFor("the step counters' page", () -> dashboard(main) instanceof StepsCounterFragment && dashboard(main).isResumed());
        StepsCounterFragment steps = (StepsCounterFragment) dashboard(main);
        assertEquals(main.getString(R.string.label_disconnect), steps.tvShealth.getText().toString());
        steps.tvShealth.performClick();
        waitFor("S Health disconnected", () -> backend.find("services", "name", "s_health") == null);
        // After disconnecting, the button must show the connect label in capitals.
        assertEquals(main.getString(R.string.connect).toUpperCase(), steps.tvShealth.getText().toString());
    }

    @Test
    public void xiaomiConnectsFromItsHelpScreenCountsOnlyMiFitStepsAndSchedulesTheSyncReminder() throws Exception {
        // WorkManager must be initialised in the test before the reminder can be scheduled and
        // looked up.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        fitSteps("com.example.walker", 4000);
        // Two apps write steps, 4000 and 1500. Only the com.xiaomi.hm.health source counts, so
        // 1500 is expected rather than 5500.
        fitSteps("com.xiaomi.hm.health", 1500);
        MainActivity main = signIn("ana@example.com", "walk-1234");
        ConnectTrackerFragment screen = openTrackers(main);
        ConnectTrackerTest.proceedWith(screen, "xiaomi");
        shadowOf(Looper.getMainLooper()).idle();
        HelpScreenFragment help = (HelpScreenFragment) screen.getChildFragmentManager().findFragmentByTag("XiaomiHelpScreen");
        waitFor("the help's connect button", () -> help.getView() != null && help.getView().findViewById(com.evvario.ihp.R.id.btn_connect) != null);
        help.getView().findViewById(com.evvario.ihp.R.id.btn_connect).performClick();
        waitFor("xiaomi connected", () -> backend.find("services", "name", "xiaomi") != null);
        // get on the returned future throws checked exceptions, and any failure counts as not yet
        // scheduled.
        waitFor("the reminder scheduled", () -> {
            try {
                return !WorkManager.getInstance(main).getWorkInfosForUniqueWork("MiFitWorkManager").get().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        waitFor("only Mi Fit's steps posted", () -> todaysSteps() == 1500);
    }
}
