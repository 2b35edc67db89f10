/*
 * Tests of facility check-ins and the event check-in code, run against the backend. signIn stores
 * user 1's token in the backend's sessions and in SharedDatabase. Each test then either opens a
 * side-menu entry on MainActivity, or launches ListForSelectedFacility directly with category
 * extras in its intent. facilities and search treat a non-null adapter on rvFacilities as a
 * finished load, and search clears the adapter first so it waits for its own reply. Outcomes are
 * read from screen text, toasts and the rows the backend stored.
 */
package checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.gson.JsonObject;
import dashboard.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import utils.SharedDatabase;

public class CheckinTest extends AppTestCase {

    /** Ana's session, stored as LoginActivity stores it. */
    private void signIn() {
        // The backend maps this token to user pk 1, which is the user later asserted on stored
        // check-ins.
        backend.sessions.put("ana-token", 1);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ana-token");
    }

    /** The side menu's entry opened on the dashboard. */
    private Fragment open(String entry, Class<? extends Fragment> screen) {
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView entries = main.findViewById(R.id.lv_drawer_items);
        // The loop does not stop at a match, so every row whose item equals entry is clicked.
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i))) {
                // performItemClick needs a row view, so one is built from the adapter with no view
                // to reuse.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        // Keeps polling while the container holds anything other than an instance of screen,
        // including nothing.
        waitFor(entry, () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListForSelectedFacility facilities(Intent intent) {
        ListForSelectedFacility list = launch(ListForSelectedFacility.class, intent);
        // The adapter is set only once the facility list has loaded, so a non-null adapter marks
        // the end of the load.
        waitFor("the facilities", () -> list.rvFacilities.getAdapter() != null);
        return list;
    }

    private ListForSelectedFacility search(ListForSelectedFacility list, String text) {
        // Clearing the adapter means the wait below passes only on the adapter this search sets,
        // not on the one from the earlier load.
        list.rvFacilities.setAdapter(null);
        list.etSearch.setText(text);
        list.findViewById(R.id.btn_search).performClick();
        waitFor("the search", () -> list.rvFacilities.getAdapter() != null);
        return list;
    }

    @Test
    public void aCategoryListsItsFacilitiesAndACheckInIsStoredWithItsPoints() {
        Fragment categories = open("Health check-in", HealthCheckinActivity.class);
        waitFor("the categories", () -> screenText(categories.getView()).contains("SWIMMING POOLS"));
        HealthCheckinActivity health = (HealthCheckinActivity) categories;
        // Position 0 is the category whose list shows "Gyms", as the assertion below confirms.
        health.rvCategories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted(health.getActivity(), ListForSelectedFacility.class);

        ListForSelectedFacility gyms = facilities(opened);
        String both = screenText(gyms.getWindow().getDecorView());
        assertTrue(both, both.contains("Gyms") && both.contains("Riverside Fitness Hub") && both.contains("Harbour Strength Gym"));
        // Lakeside is not one of this category's facilities, so its absence shows the list is
        // limited to the clicked category.
        assertTrue(both, !both.contains("Lakeside"));

        // "river" finds "Riverside Fitness Hub", so the search does not depend on letter case.
        String found = screenText(search(gyms, "river").rvFacilities);
        assertTrue(found, found.contains("Riverside Fitness Hub") && !found.contains("Harbour"));
        gyms.rvFacilities.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tap on the row itself opens the map with the facility's address in the "area" extra.
        assertEquals("12 River Road", nextStarted(gyms, MapActivity.class).getStringExtra("area"));

        // This is the check-in button inside the first row, not the row itself, whose tap opened
        // the map above.
        gyms.rvFacilities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_facility_checkin).performClick();
        // The check-in is only confirmed once the backend holds the row, so the test waits on the
        // table and not on the screen.
        waitFor("the check-in", () -> backend.table("facility_checkins").size() == 1);
        JsonObject stored = backend.table("facility_checkins").get(0).getAsJsonObject();
        assertEquals(1, stored.get("user").getAsInt());
        assertEquals(1, stored.get("facility").getAsInt());
        waitFor("the message", () -> "Checked in: 20 points earned.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptySearchShowsItsMessageAndASearchWithoutCategoryFindsAll() {
        signIn();
        // The position is passed as the string "2", which selects the swimming pools category used
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListForSelectedFacility.class)
                .putExtra("category_position", "2").putExtra("category_name", "Swimming pools");
        // No pool's name matches "gym", so the list is empty and the empty-search message is
        // shown.
        ListForSelectedFacility pools = search(facilities(intent), "gym");
        assertTrue(screenText(pools.getWindow().getDecorView()).contains("No facility matches your search."));

        // putExtra changes the same intent, so this launch keeps the pool category and adds
        // isSearch. An empty text then lists all 3 facilities across categories.
        ListForSelectedFacility all = search(facilities(intent.putExtra("isSearch", true)), "");
        assertEquals(3, all.rvFacilities.getAdapter().getItemCount());
        assertTrue(!screenText(all.getWindow().getDecorView()).contains("No facility matches"));
    }

    @Test
    public void aSecondCheckInTheSameDayIsRefusedAndNotStored() {
        signIn();
        ListForSelectedFacility pools = facilities(new Intent(RuntimeEnvironment.getApplication(), ListForSelectedFacility.class)
                .putExtra("category_position", "2").putExtra("category_name", "Swimming pools"));
        // The same row's button is clicked twice. The first click should check in, and the second
        // should be refused.
        for (int i = 0; i < 2; i++) {
            pools.rvFacilities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_facility_checkin).performClick();
            waitFor("a reply", () -> ShadowToast.getTextOfLatestToast() != null);
            if (i == 0) {
                // Without the reset, the first click's toast would already satisfy the second
                // wait, and the assertion would read the wrong message.
                ShadowToast.reset();
            }
        }
        assertEquals("You have already checked in here today.", ShadowToast.getTextOfLatestToast());
        // Only the first check-in reaches the table.
        assertEquals(1, backend.table("facility_checkins").size());
    }

    @Test
    public void theEventCheckInTakesTheEventsCodeOnce() {
        JsonObject event = new JsonObject();
        event.addProperty("name", "Lunch walk");
        event.addProperty("password", "walk42");
        event.addProperty("point_reward", 30);
        // insert gives back the stored row with its backend-assigned pk, which is used below to
        // count this event's check-ins.
        int pk = backend.insert("events", event).get("pk").getAsInt();

        FragmentCheckin checkin = (FragmentCheckin) open("Event check-in", FragmentCheckin.class);
        // tries and answers line up by index: a wrong code, the right code, then the right code
        // again.
        String[] tries = {"wrong", "walk42", "walk42"};
        String[] answers = {"The check-in code is not right.", "You are checked in to the event.", "You have already checked in to this event."};
        for (int i = 0; i < tries.length; i++) {
            // Clearing the message lets the wait below end only once this try's reply has been
            // written.
            checkin.tvMessage.setText("");
            checkin.etCode.setText(tries[i]);
            checkin.getView().findViewById(R.id.btn_checkin).performClick();
            waitFor("a reply", () -> checkin.tvMessage.length() > 0);
            assertEquals(answers[i], checkin.tvMessage.getText().toString());
        }
        // Of the three tries, only the second stored a check-in.
        assertEquals(1, backend.where("event_checkins", "event", pk).size());
    }
}
