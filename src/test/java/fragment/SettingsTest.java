package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.evvario.ihp.R;

import org.junit.Test;

import activity.WebpageFragment;
import application.AppTestCase;
import dashboard.MainActivity;
import utils.LocaleHelper;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsHideTheProfileAndChangeTheLanguage() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(7, 0, "");
        waitFor("the visibility", () -> dashboard(main) instanceof LocalSettingsFragment && ((LocalSettingsFragment) dashboard(main)).swProfileVisibility.isEnabled());
        LocalSettingsFragment settings = (LocalSettingsFragment) dashboard(main);
        settings.swProfileVisibility.performClick();
        waitFor("the hidden profile", () -> !backend.find("users", "pk", 1).get("publicly_visible").getAsBoolean());

        ((Spinner) settings.requireView().findViewById(R.id.sp_language)).setSelection(1);
        waitFor("Japanese", () -> "ja".equals(LocaleHelper.getLanguage(main)));
        assertEquals("ja", java.util.Locale.getDefault().getLanguage());
    }

    @Test
    public void theTwoWebPagesOpenTheirAddresses() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        String[] urls = {"https://bnft.jp/smp/pages/bs/top/top.faces", "https://happylth.com/"};
        for (int i = 0; i < 2; i++) {
            main.onNavigationDrawerItemSelected(21 + i, 0, "");
            waitFor("the web page", () -> dashboard(main) instanceof WebpageFragment);
            assertEquals(urls[i], shadowOf((WebView) dashboard(main).requireView().findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
