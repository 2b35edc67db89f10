/*
 * Drives the settings screen reached from drawer position 7. Flipping the profile-visibility
 * switch is checked against the backend's users row, and picking the second language entry is
 * checked against both the stored app language and the process-wide default locale.
 */
package fragment;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.evvario.ihp.R;

import org.junit.Test;

import application.AppTestCase;
import dashboard.MainActivity;
import utils.LocaleHelper;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsHideTheProfileAndChangeTheLanguage() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(7, 0, "");
        // The wait covers both the fragment type and an enabled switch, so the cast on the next
        // line cannot fail and the click lands on a live switch.
        waitFor("the visibility", () -> dashboard(main) instanceof LocalSettingsFragment && ((LocalSettingsFragment) dashboard(main)).swProfileVisibility.isEnabled());
        LocalSettingsFragment settings = (LocalSettingsFragment) dashboard(main);
        settings.swProfileVisibility.performClick();
        waitFor("the hidden profile", () -> !backend.find("users", "pk", 1).get("publicly_visible").getAsBoolean());

        ((Spinner) settings.requireView().findViewById(R.id.sp_language)).setSelection(1);
        waitFor("Japanese", () -> "ja".equals(LocaleHelper.getLanguage(main)));
        // The default locale is asserted on its own, because the stored language and the process
        // locale are two separate outcomes of the same selection.
        assertEquals("ja", java.util.Locale.getDefault().getLanguage());
    }
}
