/*
 * Checks that each of the two web-page drawer entries opens a WebpageFragment whose WebView loads
 * its own address.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvario.ihp.R;

import org.junit.Test;

import application.AppTestCase;
import dashboard.MainActivity;

public class WebpageTest extends AppTestCase {

    @Test
    public void theTwoWebPagesOpenTheirAddresses() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        String[] urls = {"https://bnft.jp/smp/pages/bs/top/top.faces", "https://happylth.com/"};
        for (int i = 0; i < 2; i++) {
            // Positions 21 and 22 pair with the addresses at indices 0 and 1; the wait is needed
            // because the fragment replacement is asynchronous.
            main.onNavigationDrawerItemSelected(21 + i, 0, "");
            waitFor("the web page", () -> dashboard(main) instanceof WebpageFragment);
            assertEquals(urls[i], shadowOf((WebView) dashboard(main).requireView().findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
