package application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import activity.LoginActivity;
import braneno.OnBoardingActivity;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here (README): the stand-in backend starts, the launcher runs under
 * Robolectric, and each screen's text is printed. With -Demail and -Dpassword it signs in, passes
 * onboarding and prints the dashboard. Not a test: surefire runs it only when named.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        System.out.println("stand-in backend at " + backend.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = launch(LoginActivity.class, launch);
        show(login);
        String email = System.getProperty("email");
        if (email == null) {
            return;
        }
        login.etEmail.setText(email);
        login.etPassword.setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn_login).performClick();
        OnBoardingActivity onboarding = launch(OnBoardingActivity.class, nextStarted(login, OnBoardingActivity.class));
        show(onboarding);
        onboarding.findViewById(R.id.btn_get_started).performClick();
        MainActivity main = launch(MainActivity.class, nextStarted(onboarding, MainActivity.class));
        waitFor("the dashboard", () -> screenText(main.findViewById(R.id.container)).length() > 0);
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + "\n" + screenText(activity.getWindow().getDecorView()));
    }
}
