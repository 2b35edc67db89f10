/*
 * Opens health stats from drawer position 6 and checks that the two seeded weight entries render
 * as dated lines with height and BMI. It then adds a weight and expects a new first entry that
 * keeps the stored height.
 */
package healthstats;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evvario.ihp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import application.AppTestCase;
import dashboard.MainActivity;

public class HealthStatsTest extends AppTestCase {

    @Test
    public void theDrawersHealthStatsShowTheWeightsAndAddOneKeepingTheHeight() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(6, 0, "");
        HealthStatsActivity stats = Robolectric.buildActivity(HealthStatsActivity.class, nextStarted(main, HealthStatsActivity.class)).setup().get();
        waitFor("the stats", () -> stats.stats.size() == 2);
        // BMI is weight over height squared: 1.65 × 1.65 = 2.7225, and 68.6 / 2.7225 ≈ 25.197,
        // shown as 25.2.
        assertEquals(java.time.LocalDate.now().minusDays(3) + ": 68.6 kg, 1.65 m, BMI 25.2", stats.stats.get(0));

        ((EditText) stats.findViewById(R.id.et_weight)).setText("67.9");
        stats.findViewById(R.id.btn_add_stat).performClick();
        waitFor("the new stat", () -> stats.stats.size() == 3);
        // The new entry comes first, is dated today and reuses 1.65 m: 67.9 / 2.7225 ≈ 24.94,
        // shown as 24.9.
        assertEquals(java.time.LocalDate.now() + ": 67.9 kg, 1.65 m, BMI 24.9", stats.stats.get(0));
    }
}
