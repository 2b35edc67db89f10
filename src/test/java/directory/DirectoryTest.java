/*
 * Signs in through the app, opens the last entry of the side drawer and checks that the directory
 * fragment shows the contacts loaded for that account. Polling continues until the container holds
 * a DirectoryFragment whose text includes a loaded entry, and only then is the full screen text
 * checked.
 */
package directory;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import application.AppTestCase;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import org.junit.Test;

public class DirectoryTest extends AppTestCase {

    @Test
    public void theSideMenuListsTheDirectoriesOfTheSignInAndOpensOne() {
        MainActivity main = signIn("ana@example.com", "walk-1234");

        ListView entries = main.findViewById(R.id.lv_drawer_items);
        // The directory entry is expected to be the last row of the drawer list.
        int last = entries.getCount() - 1;
        assertTrue("Wellness contacts".equals(entries.getItemAtPosition(last)));
        // A row view is built from the adapter for the click, and the position is passed as both
        // the position and the id.
        entries.performItemClick(entries.getAdapter().getView(last, null, entries), last, last);
        waitFor("the directory", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof DirectoryFragment && screenText(shown.getView()).contains("Staff clinic");
        });
        String text = screenText(main.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        assertTrue(text, text.contains("Wellness contacts") && text.contains("Employee counselling line") && text.contains("6123 4567"));
    }
}
