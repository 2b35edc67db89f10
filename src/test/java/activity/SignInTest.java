/*
 * Exercises signing in through LoginActivity: a full sign-in that reaches the dashboard, opens
 * settings and logs out; resuming a stored session; a refusal from the server; and a local check
 * on empty fields. Drawer entries are chosen by their label.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import application.AppTestCase;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import dashboard.StepsChallengeFragment;
import fragment.LocalSettingsFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import utils.SharedDatabase;

public class SignInTest extends AppTestCase {

    /**
     * Fills in and submits the login form without waiting, so each test decides what to wait for.
     */
    private static LoginActivity submit(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.etEmail.setText(email);
        login.etPassword.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signInPassesOnboardingToTheUsersDashboardAndLogsOut() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        // Sign-in stores the user's first name in preferences.
        assertEquals("Ana", SharedDatabase.getInstance(main).getPreferenceValue("first_name", ""));
        assertTrue(dashboard(main) instanceof StepsChallengeFragment);
        String shown = screenText(dashboard(main).getView());
        // Ana walked 5,400 steps today: second of four behind Ben's 7,200.
        assertTrue(shown, shown.contains("#2") && shown.contains("out of 4"));

        MainActivity.drawerLayout.openDrawer(Gravity.START);
        // Entries are chosen by label rather than by position, so reordering the drawer does not
        // break the test.
        pick(main, "Settings");
        // The fragment replacement completes on the main looper, so the test waits rather than
        // checking at once.
        waitFor("the settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocalSettingsFragment);

        pick(main, "Logout");
        Intent back = nextStarted(main, LoginActivity.class);
        assertEquals("logout", back.getStringExtra("logout"));
        // Logout must start LoginActivity with the logout extra and clear the stored token.
        assertEquals("", SharedDatabase.getInstance(main).getPreferenceValue("token", ""));
    }

    private static void pick(MainActivity main, String entry) {
        ListView entries = main.findViewById(R.id.lv_drawer_items);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                return;
            }
        }
        // A missing label fails with its name, rather than clicking the wrong entry.
        throw new AssertionError("no drawer entry " + entry);
    }

    @Test
    public void aStoredSessionGoesOnAtOnce() {
        // Any stored token is enough for LoginActivity to start MainActivity without the form
        // being filled.
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "kept");
        nextStarted(launch(LoginActivity.class, new Intent()), MainActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = submit("ana@example.com", "wrong");
        TextView message = login.findViewById(R.id.tv_login_message);
        waitFor("the refusal", () -> message.getText().length() > 0);
        assertEquals("Unable to log in with provided credentials.", message.getText().toString());
        // A refused sign-in stores no token.
        assertEquals("", SharedDatabase.getInstance(login).getPreferenceValue("token", ""));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        // The empty password is caught before any request, so the message can be read at once,
        // with no wait.
        LoginActivity login = submit("ana@example.com", "");
        assertEquals(login.getString(R.string.message_enter_password),
                ((TextView) login.findViewById(R.id.tv_login_message)).getText().toString());
    }
}
