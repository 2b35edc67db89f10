/*
 * Drives the password screens through the real activities against the test backend: a refused
 * change followed by an accepted one, and a reset request from the login screen.
 */
package activity;

import static org.junit.Assert.assertEquals;

import application.AppTestCase;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import org.junit.Test;
import utils.SharedDatabase;

public class ChangePasswordTest extends AppTestCase {

    @Test
    public void aWrongOldPasswordIsRefusedAndTheNewOneSignsIn() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        // Drawer position 8 is expected to start ChangePasswordActivity, which nextStarted then
        // waits for.
        main.onNavigationDrawerItemSelected(8, 0, "");
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, nextStarted(main, ChangePasswordActivity.class));
        change.etOldPassword.setText("walk-0000");
        change.etNewPassword.setText("stride-5678");
        change.etConfirmPassword.setText("stride-5678");
        change.findViewById(R.id.btn_change_password).performClick();
        // The reply arrives on another thread, so the test waits until any message appears before
        // comparing it.
        waitFor("the refusal", () -> change.tvMessage.getText().length() > 0);
        assertEquals("Your old password was entered incorrectly.", change.tvMessage.getText().toString());

        change.etOldPassword.setText("walk-1234");
        change.findViewById(R.id.btn_change_password).performClick();
        waitFor("the change", change::isFinishing);
        // Clearing the token makes signIn go through the login form instead of straight to the
        // dashboard.
        SharedDatabase.getInstance(change).setPreferenceValue("token", "");
        // signIn fails on its own if the new password is refused, so no assertion is needed here.
        signIn("ana@example.com", "stride-5678");
    }

    @Test
    public void aForgottenPasswordPostsTheEmailToRecover() {
        LoginActivity login = launch(LoginActivity.class, new android.content.Intent());
        login.etEmail.setText("ben@example.com");
        login.findViewById(R.id.tv_forgot_password).performClick();
        waitFor("the reset", () -> backend.table("password_resets").size() == 1);
        // The reset row must name user 2, the account the seeded data holds for that address.
        assertEquals(2, backend.table("password_resets").get(0).getAsJsonObject().get("user").getAsInt());
    }
}
