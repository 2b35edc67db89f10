package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import activity.LoginActivity;
import braneno.OnBoardingActivity;
import com.android.providers.media.MediaProvider;
import com.evvario.ihp.R;
import com.google.android.gms.location.places.Places;
import constants.Constants;
import dashboard.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.NearbyBand;
import com.ixsanex.sdk.ble.BandManager;
import com.ixsanex.sdk.service.BandSyncClient;
import retrofit.RestService;
import utils.SharedDatabase;

/**
 * Runs the app under Robolectric against the stand-in backend: each test gets a fresh backend
 * on a free port, and the app's SELECTED_SERVER, SELECTED_IMAGE_SERVER and SIGN_IN_SERVER and the band
 * SDK's ixsanex.server.url point at it; the seeded band is within Bluetooth reach, the media store holds
 * the images under external storage, and the place search knows the places of stubs/places.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;
    protected NearbyBand band;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        SharedDatabase.mSharedDatabase = null;
        RestService.destructRestService();
        RestService.restInterface = null;
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("SELECTED_SERVER", backend.url());
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("SELECTED_IMAGE_SERVER", backend.imagesUrl());
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("SIGN_IN_SERVER", backend.trackersUrl());
        System.setProperty("ixsanex.server.url", backend.bandUrl());
        // The band SDK's singletons outlive a test's application: each test starts them afresh.
        BandManager.instance = new BandManager();
        ReflectionHelpers.setStaticField(BandSyncClient.class, "instance", null);
        band = NearbyBand.install(backend);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Places.GeoDataApi.load(new File("stubs/places.json"));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("ixsanex.server.url");
    }

    /**
     * Starts the app's process anew over the settings stored so far: as in a new process, the
     * addresses are blank until MyApplication.onCreate.
     */
    public static void startProcess() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Constants.BASE_URL_OF_SERVICES = "";
        Constants.REWARDS_IMG_BASE_URL = "";
        app.setBaseUrl(null);
        app.setImgBaseUrl(null);
        app.onCreate();
    }

    /** Posts a form as a web page in the app would, and returns the redirect that it answers. */
    public static String submitForm(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one of the given class, and returns its intent. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Signs in through the launcher, passes onboarding and waits for the dashboard. */
    public static MainActivity signIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.etEmail.setText(email);
        login.etPassword.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        OnBoardingActivity start = launch(OnBoardingActivity.class, nextStarted(login, OnBoardingActivity.class));
        start.findViewById(R.id.btn_get_started).performClick();
        MainActivity main = launch(MainActivity.class, nextStarted(start, MainActivity.class));
        waitFor("the dashboard", () -> dashboard(main) != null && screenText(dashboard(main).getView()).length() > 0);
        return main;
    }

    public static Fragment dashboard(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Each dashboard reply replaces the screen with the dashboard: waits until the replies have stopped. */
    public static void waitForDashboardReplies(MainActivity main) {
        Object[] shown = {null, 0L};
        waitFor("the dashboard's last reply", () -> {
            if (dashboard(main) != shown[0]) {
                shown[0] = dashboard(main);
                shown[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - (long) shown[1] > 2000;
        });
    }

    /** Every text that the view shows, one a line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
