/*
 * Tests creating and editing events through AddEventsActivity, which then opens EventMapActivity
 * for the place, against the fake backend. Before each test, Ana's token is registered with the
 * backend and stored in SharedDatabase, and location permission is granted. The creation test
 * fills the form, crops a picked image, takes a place from autocomplete, and submits once with the
 * session removed and once with it restored. The other tests check that the edit flow keeps an
 * event's repeat settings, and that bad input never reaches the place screen.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TimePicker;

import com.evvario.ihp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import application.AppTestCase;
import application.MyApplication;
import dashboard.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import utils.SharedDatabase;

public class AddEventsTest extends AppTestCase {

    /**
     * The backend maps the token to user 1, and the same token is stored in the app's preferences,
     * so requests from the app run as Ana.
     */
    @Before
    public void signIn() {
        backend.sessions.put("ana-token", 1);
        SharedDatabase database = SharedDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.setPreferenceValue("token", "ana-token");
        database.setPreferenceValue("email", "ana@example.com");
        database.setPreferenceValue("first_name", "Ana");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void createAnEventWithAnImageAndAPlace() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // Drawer item 1 starts AddEventsActivity, which nextStarted expects next.
        main.onNavigationDrawerItemSelected(1, 0, "");
        AddEventsActivity add = launch(AddEventsActivity.class, nextStarted(main, AddEventsActivity.class));
        add.edTitle.setText("Stretch and Breathe");
        add.edDescription.setText("Ten minutes on the lawn.");
        // Both dates are tomorrow, with times 9 to 10, so the end is after the start.
        String day = LocalDate.now().plusDays(1).toString();
        pickDate(add, add.tvStartDate, day);
        pickDate(add, add.tvEndDate, day);
        pickTime(add, add.tvStartTime, 9);
        pickTime(add, add.tvEndTime, 10);
        // Hour 9 is shown in 12-hour form as "09:00 AM".
        assertEquals("09:00 AM", add.tvStartTime.getText().toString());

        add.ivEventImage.performClick();
        // The picker's started intent is answered with a 300x200 PNG, which opens the crop
        // fragment.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image(add, 300, 200)));
        ThumbnailFragment crop = (ThumbnailFragment) add.currentFragment;
        waitFor("the image", () -> crop.btnCrop.isEnabled());
        crop.btnCrop.performClick();
        waitFor("the crop", () -> add.file != null);
        // the cropped square is kept, not the picked 300x200 image
        assertEquals(200, javax.imageio.ImageIO.read(add.file).getWidth());

        add.findViewById(R.id.next_screen).performClick();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the map screen starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EventMapActivity place = launch(EventMapActivity.class, nextStarted(add, EventMapActivity.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.35);
        fix.setLongitude(103.82);
        // The fix is sent again on each poll until the screen has created its place adapter, so a
        // fix sent before the request is registered does no harm.
        waitFor("the location request", () -> {
            shadowOf(locations).simulateLocation(fix);
            return place.mPlaceArrayAdapter != null;
        });
        // "reserv" should give exactly one suggestion, "Reservoir Park".
        place.mPlaceArrayAdapter.getFilter().filter("reserv");
        waitFor("the suggestion", () -> place.mPlaceArrayAdapter.getCount() == 1);
        place.mAutocompleteClickListener.onItemClick(null, null, 0, 0);
        place.edPassword.setText("sunrise");
        waitFor("the place", () -> !place.eventAddress1.isEmpty());
        // A refused request is shown, and the event can be sent again.
        backend.sessions.remove("ana-token");
        place.findViewById(R.id.next_screen).performClick();
        waitFor("the refusal", () -> "Invalid token.".equals(ShadowToast.getTextOfLatestToast()));
        backend.sessions.put("ana-token", 1);
        place.findViewById(R.id.next_screen).performClick();
        // The new event is the one that brings the events table to five rows.
        waitFor("the new event", () -> backend.table("events").size() == 5);

        JsonObject event = backend.find("events", "title", "Stretch and Breathe");
        assertEquals("Reservoir Park", event.get("address1").getAsString());
        // The stored latitude, 1.3521, comes from the chosen place and not from the device fix of
        // 1.35.
        assertEquals("1.3521", event.get("lat").getAsString());
        assertEquals("sunrise", event.get("password").getAsString());
        assertEquals(1, event.get("owner").getAsInt());
        assertTrue(event.get("img_detail_url").getAsString().endsWith(add.file.getName()));
        // A successful save starts MainActivity.
        nextStarted(place, MainActivity.class);
    }

    @Test
    public void editAnEventKeepsItsRepeatAndSavesTheChange() throws Exception {
        // This test runs as user 2, with Ben's token in the preferences.
        backend.sessions.put("ben-token", 2);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ben-token");
        JsonObject stored = backend.find("events", "pk", 2);
        // A frequency and a recurrence are set on the stored row, so the event listing passes them
        // to the edit screen.
        stored.addProperty("frequency", 1);
        stored.addProperty("recurrence", 6);
        // The event is passed as the same JSON that the events/ listing returns.
        AddEventsActivity add = launch(AddEventsActivity.class, new Intent().putExtra("event_json", listed(2).toString()));
        assertEquals("Yoga in the Park", add.edTitle.getText().toString());
        add.edTitle.setText("Yoga by the Lake");
        add.findViewById(R.id.next_screen).performClick();
        EventMapActivity place = launch(EventMapActivity.class, nextStarted(add, EventMapActivity.class));
        // The frequency spinner is set after the screen opens, so the test waits for it before
        // reading the other fields.
        waitFor("the stored event", () -> place.spinnerFrequency.getSelectedItemPosition() == 1);
        assertEquals("6", place.edRecurrence.getText().toString());
        assertEquals("Marina Lawn", place.mAutocompleteTextView.getText().toString());
        place.findViewById(R.id.next_screen).performClick();
        waitFor("the saved event", () -> "Yoga by the Lake".equals(stored.get("title").getAsString()));
        assertEquals(6, stored.get("recurrence").getAsInt());
        // Latitude and password are not edited here, so their existing values must be saved back.
        assertEquals("1.28", stored.get("lat").getAsString());
        assertEquals("lotus", stored.get("password").getAsString());
    }

    @Test
    public void anEmptyTitleOrAnEndBeforeTheStartIsRefused() {
        AddEventsActivity add = launch(AddEventsActivity.class, new Intent());
        add.findViewById(R.id.next_screen).performClick();
        // An empty title is refused with an error on the title field.
        assertEquals(add.getString(R.string.error_event_title), String.valueOf(add.edTitle.getError()));

        add.edTitle.setText("Walk");
        add.edDescription.setText("Round the block");
        // An end date one day before the start must keep the place screen from starting.
        add.tvStartDate.setText("2030-01-02");
        add.tvEndDate.setText("2030-01-01");
        add.tvStartTime.setText("09:00 AM");
        add.tvEndTime.setText("10:00 AM");
        add.findViewById(R.id.next_screen).performClick();
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    /** The event as events/ lists it for the signed-in user. */
    private JsonObject listed(int pk) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend.url() + "events/").openConnection();
        connection.setRequestProperty("Authorization", MyApplication.getInstance().getAuthToken());
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
            for (JsonElement event : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("results")) {
                if (event.getAsJsonObject().get("pk").getAsInt() == pk) {
                    return event.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no event " + pk);
    }

    private static void pickDate(AddEventsActivity add, android.widget.TextView field, String day) {
        field.performClick();
        // The main looper is idled so that the date dialog fragment is added before it is looked
        // up by the tag "Calendar".
        shadowOf(Looper.getMainLooper()).idle();
        LocalDate date = LocalDate.parse(day);
        ((DatePickerDialog) add.getSupportFragmentManager().findFragmentByTag("Calendar")).onDateSet(null, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ((DatePickerDialog) add.getSupportFragmentManager().findFragmentByTag("Calendar")).dismiss();
        // The looper is idled again so that the dismissal takes effect before the next field is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the given hour with minute 0 in the latest time dialog and confirms it. For example,
     * hour 9 becomes "09:00 AM".
     */
    private static void pickTime(AddEventsActivity add, android.widget.TextView field, int hour) {
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(0);
        ((Button) dialog.findViewById(R.id.btn_select)).performClick();
    }

    /**
     * Writes a blank PNG of the given size to "picked.png" in the cache directory and returns its
     * file URI. Each call overwrites the same file.
     */
    private static Uri image(Context context, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
