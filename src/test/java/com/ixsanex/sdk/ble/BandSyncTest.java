/*
 * Tests of reading activity history from the band through the SDK manager. The band is the band
 * fixture, whose days map a number of days back to four counters. The @Before method clears
 * developer settings, adds a band-cloud session to the backend and to SessionStore, and empties
 * band.days. sync asks for a history range and waits until BandManager is scanning. It then runs
 * an optional step and advances the main looper six seconds, until the callback stores its
 * argument in result. Tests then pick days by date and compare them with band values or with the
 * cloud's own data.
 */
package com.ixsanex.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import application.AppTestCase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.ActivityHistoryCallback;
import com.ixsanex.sdk.callback.WeightHistoryCallback;
import com.ixsanex.sdk.model.DailyActivity;
import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.WeightData;
import com.ixsanex.sdk.utils.SessionStore;
import com.ixsanex.sdk.utils.SettingsStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** Activity history read from the band itself (the developer settings ask for it), through BandManager's packets and the project's BluetoothLeService. */
public class BandSyncTest extends AppTestCase {

    /**
     * Holds one element once a callback has run: the list of days on success, or the ErrorInfo on
     * failure. It is null until then.
     */
    private Object[] result;

    @Before
    public void signedInToTheBandCloud() {
        SettingsStore.getInstance().setDeveloperSettings(null);
        JsonObject session = new JsonObject();
        session.addProperty("session", "band-session");
        session.addProperty("account", 1);
        backend.insert("band_sessions", session);
        // The same session key as the backend row inserted above.
        SessionStore.getInstance().setSession("band-session");
        // Cleared so that only the days a test puts in are on the band.
        band.days.clear();
    }

    /** Asks for the last two weeks and lets the scan find the band. */
    private void sync() {
        sync(() -> { });
    }

    /** The same, running the given step while the scan is on. */
    private void sync(Runnable duringTheScan) {
        String today = LocalDate.now().toString();
        // The range runs from 14 days back to tomorrow, so today lies inside it whether or not the
        // end date counts.
        IxsanexManager.getInstance().getActivityHistory(LocalDate.now().minusDays(14).toString(), LocalDate.now().plusDays(1).toString(), new ActivityHistoryCallback() {
            @Override
            public void onSuccess(List<DailyActivity> activityList) {
                result = new Object[]{activityList};
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                result = new Object[]{errorInfo};
            }
        });
        // The given step runs only once the scan has started.
        waitFor("the scan", () -> BandManager.getInstance().scanning);
        duringTheScan.run();
        // Advancing six seconds of main-looper time runs the delayed steps that follow the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("the history", () -> result != null);
    }

    /**
     * Gives null when no day has that date. It throws a ClassCastException if result holds an
     * ErrorInfo.
     */
    private DailyActivity day(int daysAgo) {
        @SuppressWarnings("unchecked")
        List<DailyActivity> days = (List<DailyActivity>) result[0];
        String date = LocalDate.now().minusDays(daysAgo).toString();
        for (DailyActivity day : days) {
            if (day.getDate().equals(date)) {
                return day;
            }
        }
        return null;
    }

    @Test
    public void theBandsDaysAreReadSavedToTheCloudAndReturned() {
        band.days.put(0, new int[]{5000, 21000, 380, 50});
        band.days.put(1, new int[]{8000, 33000, 610, 75});
        // The counters are steps, calories, distance and active time. Here 45000 is read as 450
        // calories and 900 as a distance of 9.0.
        band.days.put(11, new int[]{12000, 45000, 900, 110});
        sync();
        // Today's detail packet, and day 11 asked for as 0x0B; the band counts calories and
        // distance in hundredths.
        assertEquals(5000, day(0).getSteps());
        assertEquals(210, day(0).getCalories());
        assertEquals(3.8f, day(0).getDistance(), 0.001f);
        assertEquals(50, day(0).getActiveTime());
        assertEquals(8000, day(1).getSteps());
        assertEquals(75, day(1).getActiveTime());
        assertEquals(12000, day(11).getSteps());
        assertEquals(9.0f, day(11).getDistance(), 0.001f);
        assertNotNull(backend.find("band_activity", "date", LocalDate.now().minusDays(11).toString()));
        // The seeded day nine days back was not on the band and stays as the cloud had it.
        assertEquals(7700, day(9).getSteps());
    }

    @Test
    public void aBandThatAnswersWithAnotherHeaderFallsBackToTheCloudsHistory() {
        band.days.put(0, new int[]{5000, 21000, 380, 50});
        // With an unexpected header on the step reply the band's data is dropped. Day 0 then shows
        // the cloud's 5,300 steps and nothing is saved.
        band.wrongStepHeader = 0x99;
        sync();
        assertEquals(5300, day(0).getSteps());
        // No band_activity row has the band's 5,000 steps, so nothing from the band was saved.
        assertEquals(null, backend.find("band_activity", "steps", 5000));
    }

    @Test
    public void aCommandDuringTheScanLeavesTheScanToBeStopped() {
        band.days.put(0, new int[]{5000, 21000, 380, 50});
        // getDeviceTime is sent while the scan is still running.
        sync(() -> BandManager.getInstance().getDeviceTime());
        assertEquals(5000, day(0).getSteps());
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // No scan callback remains, so the scan was stopped after the command.
        assertEquals(0, shadowOf(manager.getAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void aScaleWithoutUsersIsReportedToTheWeightHistory() {
        // The setting is turned on inside the stored developer settings of client 1.
        backend.find("band_clients", "pk", 1).getAsJsonObject("developerSettings").getAsJsonObject("scaleSettings").addProperty("needToSyncWithDevice", true);
        JsonObject scale = new JsonObject();
        scale.addProperty("account", 1);
        scale.addProperty("type", "Scale");
        scale.addProperty("macAddress", "11:22:33:44:55:66");
        // The scale has an empty senseUsers list.
        scale.add("senseUsers", new JsonArray());
        backend.insert("band_devices", scale);
        IxsanexManager.getInstance().getWeightHistory(LocalDate.now().minusDays(14).toString(), LocalDate.now().toString(), new WeightHistoryCallback() {
            @Override
            public void onSuccess(List<WeightData> weightList) {
                result = new Object[]{weightList};
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                result = new Object[]{errorInfo};
            }
        });
        waitFor("the weight history", () -> result != null);
        // The scale with no users ends the weight history with error code "104".
        assertEquals("104", ((ErrorInfo) result[0]).getCode());
    }
}
