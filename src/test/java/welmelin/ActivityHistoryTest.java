/*
 * Checks the history screen that the drawer opens for a signed-in user. Its list shows the steps
 * posted for each day, latest first. A saved activity is posted to the backend and then tops the
 * list. An activity without minutes is stopped with a toast before anything is stored.
 */
package welmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvario.ihp.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import application.AppTestCase;
import dashboard.MainActivity;

public class ActivityHistoryTest extends AppTestCase {

    @Test
    public void theDrawersHistoryListsTheStepsAndRecordsARun() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        // Drawer item 5 must show ActivityHistoryFragment, and the wait also needs both of Ana's
        // days loaded before they are read.
        main.onNavigationDrawerItemSelected(5, 0, "");
        waitFor("the history", () -> dashboard(main) instanceof ActivityHistoryFragment && ((ActivityHistoryFragment) dashboard(main)).days.size() == 2);
        ActivityHistoryFragment history = (ActivityHistoryFragment) dashboard(main);
        ListView list = history.requireView().findViewById(R.id.lv_history);
        // Ana's 5,400 steps today and 9,100 yesterday, latest first, with no minutes posted beside them.
        assertTrue(screenText(list), history.days.get(0).endsWith("\nSteps: 5400 steps, 0 min"));
        assertTrue(history.days.get(1).endsWith("\nSteps: 9100 steps, 0 min"));

        ((Spinner) history.requireView().findViewById(R.id.sp_activity_type)).setSelection(1);
        ((EditText) history.requireView().findViewById(R.id.et_minutes)).setText("30");
        ((EditText) history.requireView().findViewById(R.id.et_steps)).setText("4000");
        // Spinner index 1 is the running type. The 30 minutes reach the backend as duration 1800,
        // that is 30 × 60, and user 1 is Ana's pk.
        history.requireView().findViewById(R.id.btn_save_activity).performClick();
        waitFor("the run in the history", () -> history.days.get(0).endsWith("\nRunning: 4000 steps, 30 min"));
        JsonObject run = backend.table("activities").get(0).getAsJsonObject();
        assertEquals("running", run.get("activity_type").getAsString());
        assertEquals(1800, run.get("duration").getAsInt());
        assertEquals(1, run.get("user").getAsInt());
    }

    @Test
    public void anActivityWithoutMinutesIsNotSent() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(5, 0, "");
        waitFor("the history", () -> dashboard(main) instanceof ActivityHistoryFragment && ((ActivityHistoryFragment) dashboard(main)).days.size() == 2);
        // With the form left empty, saving shows the duration toast, and the empty activities
        // table shows that nothing was stored.
        dashboard(main).requireView().findViewById(R.id.btn_save_activity).performClick();
        waitFor("the toast", () -> main.getString(R.string.message_enter_duration).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.table("activities").size());
    }
}
