package directory;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import activity.LoginActivity;
import androidx.fragment.app.Fragment;
import application.AppTestCase;
import braneno.OnBoardingActivity;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import org.junit.Test;

public class DirectoryTest extends AppTestCase {

    @Test
    public void theSideMenuListsTheDirectoriesOfTheSignInAndOpensOne() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.etEmail.setText("ana@example.com");
        login.etPassword.setText("walk-1234");
        login.findViewById(R.id.btn_login).performClick();
        OnBoardingActivity start = launch(OnBoardingActivity.class, nextStarted(login, OnBoardingActivity.class));
        start.findViewById(R.id.btn_get_started).performClick();
        MainActivity main = launch(MainActivity.class, nextStarted(start, MainActivity.class));

        ListView entries = main.findViewById(R.id.lv_drawer_items);
        int last = entries.getCount() - 1;
        assertTrue("Wellness contacts".equals(entries.getItemAtPosition(last)));
        entries.performItemClick(entries.getAdapter().getView(last, null, entries), last, last);
        waitFor("the directory", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof DirectoryFragment && screenText(shown.getView()).contains("Staff clinic");
        });
        String text = screenText(main.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        assertTrue(text, text.contains("Wellness contacts") && text.contains("Employee counselling line") && text.contains("6123 4567"));
    }
}
