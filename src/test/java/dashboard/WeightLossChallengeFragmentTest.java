/*
 * Robolectric tests that drive the weight-loss dashboard fragment through its own views and check
 * what it shows and what it writes to the fake backend. Each test opens the dashboard with
 * openDashboard, acts by clicking buttons or by editing backend rows directly, then polls with
 * waitFor until the screen or the backend shows the expected result. The helpers backend, main,
 * openDashboard, weigh, launch, nextStarted, screenText and waitFor come from WeightLossTestCase.
 * The rank, BMI and chart fill in after the fragment opens, so every check on them is a poll
 * rather than a direct read.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evvario.ihp.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import application.WeightLossTestCase;
import ellanor.AppSettings;
import mealsandactivities.AddMeal;
import weightloss.HelpingScreenDialogFragment;
import weightloss.WeightLeaderboardActivity;
import weightloss.WeightLogActivity;

public class WeightLossChallengeFragmentTest extends WeightLossTestCase {

    @Test
    public void theDashboardShowsTheChallengeFromTheWeightsAndItsHelpOnce() {
        WeightLossChallengeFragment fragment = openDashboard();
        // The later assertions read the rank and the screen text, so they only run once the rank
        // text is non-empty.
        waitFor("the rank", () -> fragment.tvRank.getText().length() > 0);
        String text = screenText(fragment.getView());
        // Ana, Ben and Cai lost 1.4, 2.7 and 0.8 kg; Dee has logged nothing and ranks last.
        assertTrue(text, text.contains("Lighter Together\n80 days to go"));
        // 4.9 kg is the sum 1.4 + 2.7 + 0.8 from the comment above. The space before the newline
        // is part of the expected text.
        assertTrue(text, text.contains("4.9 kg \nlost by your organisation"));
        assertEquals("4", fragment.tvRank.getText().toString());
        // No height is stored at this point, so the BMI area shows the prompt to enter a height
        // instead of a value.
        assertTrue(text, text.contains(fragment.getString(R.string.enter_hieght_to_get_bmi)));

        // The help dialog is looked up as a child fragment under the tag "HelpingScreen", with no
        // click needed to open it.
        HelpingScreenDialogFragment help = (HelpingScreenDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("HelpingScreen");
        // The help has five pages. After the fifth click the dialog is no longer added, and the
        // flag that stops it from showing again is set.
        for (int page = 0; page < 5; page++) {
            help.button.performClick();
            waitFor("page " + page, () -> true);
        }
        assertFalse(help.isAdded());
        assertTrue(AppSettings.getIsHelpShown(main.get()));
    }

    @Test
    public void aHeightAndTwoWeightsOnTwoDaysGiveTheBmiTheLossAndTheRank() {
        Locale locale = Locale.getDefault();
        // The default locale is switched to German for this test and put back in the finally
        // block, so other tests keep the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            WeightLossChallengeFragment fragment = openDashboard();
            fragment.btnHeightManager.performClick();
            WheelPicker cm = fragment.heightManager.wheelPickerCM;
            cm.setValue(78);
            // The value-change listener is called by hand through the shadow with the same value.
            // The test then expects a stored height of 1.7 m.
            shadowOf(cm).getOnValueChangeListener().onValueChange(cm, 0, 78);
            fragment.heightManager.getDialog().findViewById(R.id.tvDone).performClick();
            waitFor("the height stored", () -> backend.find("weights", "user", 4) != null);
            assertEquals(1.7, backend.find("weights", "user", 4).get("height").getAsDouble(), 0.001);

            logWeight(fragment, "80");
            // The row found for user 4 is dated to yesterday, so the 80 kg entry and the next
            // entry fall on two different days.
            backend.find("weights", "user", 4).addProperty("date", LocalDate.now().minusDays(1).toString());
            logWeight(fragment, "78.5");
            // The BMI is weight over height squared: 78.5 / (1.7 × 1.7) = 78.5 / 2.89 ≈ 27.16,
            // shown as 27.2.
            waitFor("the BMI", () -> fragment.tvYourBMIIndicator.getText().toString().endsWith("27.2"));
            // 1.9 % lost: behind Ben's 3 % and Ana's 2 %.
            waitFor("the rank", () -> fragment.tvRank.getText().toString().equals("3"));
            String text = screenText(fragment.getView());
            // The loss to date is 80 − 78.5 = 1.5 kg.
            assertTrue(text, text.contains(fragment.getString(R.string.weight_lost_till_date) + "\n1.5 kg"));
            // A BMI of 27.2 falls in the overweight band, so the overweight message is expected.
            assertTrue(text, text.contains(fragment.getString(R.string.messahe_over_weight)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Opens the weight log from the floating menu, using the intent that the dashboard started,
     * then enters and saves the weight. It returns only after the backend holds a row for user 4
     * with exactly that weight.
     */
    private void logWeight(WeightLossChallengeFragment fragment, String weight) {
        fragment.fab.performClick();
        fragment.llWeightFab.performClick();
        Intent intent = nextStarted(main.get(), WeightLogActivity.class);
        WeightLogActivity log = launch(WeightLogActivity.class, intent);
        ((EditText) log.findViewById(R.id.et_weight)).setText(weight);
        log.findViewById(R.id.btn_save_weight).performClick();
        // Saving a valid weight finishes the log activity.
        assertTrue(log.isFinishing());
        // The main activity is paused and resumed, as it would be when the user returns from the
        // log screen.
        main.pause().resume();
        double kg = Double.parseDouble(weight);
        // An exact double comparison is used. Both sides come from the same decimal text, for
        // example "78.5".
        waitFor("the weight posted", () -> backend.where("weights", "user", 4).stream().anyMatch(row -> row.get("weight").getAsDouble() == kg));
    }

    @Test
    public void aBmiBetweenTheBandsIsHealthyAndAnEndedChallengeSaysSo() {
        // The challenge start is moved 100 days back, so the fragment reports the challenge as
        // over.
        backend.find("challenges", "pk", 2).addProperty("start_date", LocalDate.now().minusDays(100).toString());
        // 72.1 kg at 1.70 m gives 72.1 / 2.89 ≈ 24.95, shown as 24.9. That is just under 25 and
        // inside the healthy band.
        weigh(4, 0, 1.70, 72.1);
        WeightLossChallengeFragment fragment = openDashboard();
        waitFor("the BMI", () -> fragment.tvYourBMIIndicator.getText().toString().endsWith("24.9"));
        String text = screenText(fragment.getView());
        assertTrue(text, text.contains(fragment.getString(R.string.message_healthy_weight)));
        assertTrue(text, text.contains(fragment.getString(R.string.challenge_over)));
    }

    @Test
    public void backFromTheLeaderboardOfflineTheButtonsStillWork() {
        WeightLossChallengeFragment fragment = openDashboard();
        // The buttons are clicked only after they have become clickable.
        waitFor("the buttons", () -> fragment.btnLeaderboard.isClickable());
        fragment.btnLeaderboard.performClick();
        nextStarted(main.get(), WeightLeaderboardActivity.class);
        // The dashboard is stopped while the leaderboard is in front. The network is then removed
        // before the dashboard comes back.
        main.pause().stop();
        ConnectivityManager network = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(network).setActiveNetworkInfo(null);
        main.restart().start().resume();
        waitFor("the screen back", () -> true);
        // The same fragment instance is still in place after the restart, so its buttons are
        // checked directly.
        assertSame(fragment, dashboard());
        assertTrue(fragment.btnLeaderboard.isClickable());
        assertTrue(fragment.btnPerformance.isClickable());
        assertTrue(fragment.fab.isClickable());
    }

    @Test
    public void performanceDrawsTheWeeklyLossAgainstTeamAndOrganisation() throws Exception {
        // 80 kg followed by 78 kg for user 4 is a loss of 2 / 80 = 2.5 %, the first line's week-2
        // value.
        weigh(4, 9, 1.70, 80);
        weigh(4, 0, 1.70, 78);
        WeightLossChallengeFragment fragment = openDashboard();
        fragment.btnPerformance.performClick();
        // Chart keeps its data in a private field, so the test reads it by reflection.
        Field data = Chart.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor("the chart", () -> readData(data, fragment) != null);
        assertEquals(View.VISIBLE, fragment.llPerformanceAnalysis.getVisibility());
        List<ILineDataSet> lines = readData(data, fragment).getDataSets();
        // Three lines are expected, in the order user, team and organisation, matching the
        // assertions below.
        assertEquals(3, lines.size());
        // Week 2: Dee lost 2.5 %, her team (with Cai's 1 %) 1.75 %, everyone 2.1 % on average.
        assertEquals(2.5f, last(lines.get(0)), 0.01);
        // The team value is (2.5 + 1) / 2 = 1.75. This assertion uses a wider tolerance than the
        // other two.
        assertEquals(1.75f, last(lines.get(1)), 0.06);
        assertEquals(2.1f, last(lines.get(2)), 0.01);

        // A second click on performance switches back to the BMI view and hides the chart.
        fragment.btnPerformance.performClick();
        assertEquals(View.VISIBLE, fragment.llBMIAnalysis.getVisibility());
        assertEquals(View.GONE, fragment.llPerformanceAnalysis.getVisibility());
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so that the method can be
     * called inside the waitFor lambda.
     */
    private static LineData readData(Field data, WeightLossChallengeFragment fragment) {
        try {
            return (LineData) data.get(fragment.mChart);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the value of the line's last entry, which is the latest week. The cast to
     * LineDataSet is needed to reach the entries.
     */
    private static float last(ILineDataSet line) {
        List<?> entries = ((LineDataSet) line).getEntries();
        return ((com.github.mikephil.charting.data.Entry) entries.get(entries.size() - 1)).getVal();
    }

    @Test
    public void aMealIsFoundAndLogged() {
        WeightLossChallengeFragment fragment = openDashboard();
        fragment.fab.performClick();
        fragment.llMealFab.performClick();
        // The AddMeal activity is built from the intent that the dashboard started, and setup runs
        // it up to resumed.
        AddMeal meals = Robolectric.buildActivity(AddMeal.class, nextStarted(main.get(), AddMeal.class)).setup().get();
        ListView list = meals.findViewById(R.id.lv_meals);
        // Before any search, the list shows a single favourite, "Green salad".
        waitFor("the favourites", () -> list.getCount() == 1 && list.getItemAtPosition(0).toString().startsWith("Green salad"));
        ((EditText) meals.findViewById(R.id.et_meal_search)).setText("rice");
        meals.findViewById(R.id.btn_meal_search).performClick();
        waitFor("the search", () -> list.getCount() == 1 && list.getItemAtPosition(0).toString().startsWith("Chicken rice"));
        // Clicking the single search result logs it and finishes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the meal logged", meals::isFinishing);
        JsonObject logged = backend.find("meal_captures", "user", 4);
        // The logged row for user 4 must refer to meal 2, the chosen "Chicken rice" result.
        assertEquals(2, logged.get("meal").getAsInt());
    }
}
