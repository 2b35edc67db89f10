/*
 * Tests of EventDetailViewActivity: reaching it from an event push, RSVP and skip, editing by the
 * event's creator, a fully booked event, check-in by password, scanned code or location, and
 * adding photos. The @Before method signs in user 1, grants location and camera permissions, and
 * enables GPS on the shadowed LocationManager, whose simulated fixes the screen reads. Most tests
 * launch the screen with an event_json extra that listed fetches from the backend's events/ list,
 * using the app's own token. Progress is checked on the activity's public fields and on the rows
 * the backend keeps.
 */
package checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.evvario.ihp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import application.AppTestCase;
import application.MyApplication;
import events.ActivityAddEventPhoto;
import events.ActivityEventGallery;
import events.AddEventsActivity;
import events.EventMapActivity;
import events.FragmentViewPhoto;
import gcm.PushScreenActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import utils.SharedDatabase;

public class EventDetailTest extends AppTestCase {

    /**
     * The shadowed location service. simulateLocation on it hands fixes to the screen under test.
     */
    private LocationManager locations;

    @Before
    public void signIn() {
        // The backend maps this token to user pk 1, the user whose RSVPs and check-ins are counted
        // below.
        backend.sessions.put("ana-token", 1);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ana-token");
        // Granted up front so the screens do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void anEventPushOpensTheDetailsWhereRsvpAndSkipAreStored() {
        // The push extras are strings, including "true" and the event id "1".
        PushScreenActivity push = launch(PushScreenActivity.class, new Intent().putExtra("isEventPush", "true").putExtra("eventId", "1").putExtra("msg", "A walk today"));
        // isEventFound turns true once the push screen has loaded the event.
        waitFor("the event", () -> push.isEventFound);
        push.findViewById(R.id.btn_dashboard).performClick();
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, nextStarted(push, EventDetailViewActivity.class));
        // eventPk is a string, so it is compared with "1" and not with a number.
        waitFor("the details", () -> "1".equals(details.eventPk));
        String screen = screenText(details.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Lunchtime Walk") && screen.contains("Reservoir Park North Gate"));
        // The organiser line is the resource's email label, a colon and the address.
        assertEquals(details.getString(R.string.email) + ": ben@example.com", details.tvOrganiserEmail.getText().toString());
        details.pushpinImage.performClick();
        Intent map = nextStarted(details, MapActivity.class);
        // A delta of 0 asks for the exact longitude passed to the map.
        assertEquals(103.8198, map.getDoubleExtra("longitude", 0), 0);

        // The first click stores an RSVP and turns the label into the skip text. The second click,
        // below, removes it and restores the RSVP label.
        details.rsvpTextView.performClick();
        waitFor("the RSVP", () -> details.hasRsvp);
        assertEquals(1, backend.where("rsvps", "user", 1).size());
        assertEquals(details.getString(R.string.skip_event), details.rsvpTextView.getText().toString());

        details.rsvpTextView.performClick();
        waitFor("the skip", () -> !details.hasRsvp);
        assertEquals(0, backend.where("rsvps", "user", 1).size());
        assertEquals(details.getString(R.string.label_rsvp), details.rsvpTextView.getText().toString());

        // a skip that the server refuses leaves the RSVP, and the label, as they were
        details.hasRsvp = true;
        // The skip above has already removed the stored RSVP, so the forced flag makes this a skip
        // with nothing on the server to remove.
        details.rsvpTextView.performClick();
        waitFor("the refusal", () -> details.hasRsvp && details.getString(R.string.skip_event).contentEquals(details.rsvpTextView.getText()));
    }

    @Test
    public void theCreatorEditsTheEventFromItsDetailsAndNoOneElseCan() throws Exception {
        // The token from the @Before method is removed so that signIn logs in afresh as user 2.
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).removePreferenceValue("token");
        signIn("ben@example.com", "walk-5678");
        JsonObject stored = backend.find("events", "pk", 2);
        // frequency and recurrence are set on the live backend row, and the assertion below checks
        // that the edit kept them.
        stored.addProperty("frequency", 1);
        stored.addProperty("recurrence", 6);
        PushScreenActivity push = launch(PushScreenActivity.class, new Intent().putExtra("isEventPush", "true").putExtra("eventId", "2").putExtra("msg", "Yoga today"));
        waitFor("the event", () -> push.isEventFound);
        push.findViewById(R.id.btn_dashboard).performClick();
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, nextStarted(push, EventDetailViewActivity.class));
        waitFor("the details", () -> "2".equals(details.eventPk));
        assertEquals(View.VISIBLE, details.tvEditEvent.getVisibility());
        details.tvEditEvent.performClick();
        // The edit screen is started for a result, so the result is fed back to the details below
        // with receiveResult.
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        AddEventsActivity add = launch(AddEventsActivity.class, open);
        add.edTitle.setText("Yoga by the Lake");
        add.findViewById(R.id.next_screen).performClick();
        EventMapActivity place = launch(EventMapActivity.class, nextStarted(add, EventMapActivity.class));
        // The place screen has loaded the event's stored address once eventAddress1 is not empty.
        waitFor("the stored place", () -> !place.eventAddress1.isEmpty());
        place.findViewById(R.id.next_screen).performClick();
        // stored is the backend's own row object, so the saved title shows up in it directly.
        waitFor("the saved event", () -> "Yoga by the Lake".equals(stored.get("title").getAsString()));
        // what the details do not show is kept as well
        assertEquals("2 1 6", stored.get("category") + " " + stored.get("frequency") + " " + stored.get("recurrence"));
        // Even a cancelled result makes the details load again and show the new title.
        shadowOf(details).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitFor("the changed details", () -> "Yoga by the Lake".contentEquals(details.eventTitleText.getText()));

        // Event 3 does not belong to the signed-in user, so the edit link stays hidden.
        EventDetailViewActivity other = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(3)));
        assertEquals(View.GONE, other.tvEditEvent.getVisibility());
    }

    @Test
    public void aFullyBookedEventRefusesTheRsvpOnTheScreenAndOnTheServer() throws Exception {
        // One RSVP is taken out before listing, so the listed JSON shows event 3 with a place
        // free. Putting it back then makes the server see the event as full when the RSVP arrives.
        JsonObject booked = backend.table("rsvps").remove(0).getAsJsonObject();
        String event = listed(3);
        backend.table("rsvps").add(booked);
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", event));
        details.rsvpTextView.performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && dialogText().contains("fully booked"));
        // Event 3 still has only the RSVP put back above; the refused one was not stored.
        assertEquals(1, backend.where("rsvps", "event", 3).size());

        // Listed again, event 3 now reads as full. The label shows that, and a click shows the
        // fully booked dialog.
        details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(3)));
        assertEquals(details.getString(R.string.fully_booked), details.rsvpTextView.getText().toString());
        details.rsvpTextView.performClick();
        assertTrue(dialogText().contains(details.getString(R.string.event_is_fully_booked)));
    }

    @Test
    public void checkInByPasswordAfterAWrongOne() throws Exception {
        // A fix is given before launch so that hasLocation can turn true.
        shadowOf(locations).simulateLocation(fix(1.28, 103.85));
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(2)));
        waitFor("a fix", () -> details.hasLocation);
        // The first password is refused and the second accepted, so exactly one check-in is
        // stored.
        for (String password : new String[]{"tulip", "lotus"}) {
            details.eventCheckinText.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.eventpassword)).setText(password);
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // The reply replaces this dialog, so a different latest dialog marks the answer.
            waitFor("the answer", () -> ShadowDialog.getLatestDialog() != dialog);
        }
        // The check-in link is disabled once the check-in has succeeded.
        waitFor("the check-in", () -> !details.eventCheckinText.isEnabled());
        assertEquals(1, backend.where("event_checkins", "event", 2).size());
    }

    @Test
    public void checkInByTheScannedCode() throws Exception {
        // With qr_code set, the check-in opens the scanner instead of the password dialog.
        backend.find("events", "pk", 2).addProperty("qr_code", true);
        shadowOf(locations).simulateLocation(fix(1.28, 103.85));
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(2)));
        waitFor("a fix", () -> details.hasLocation);
        details.eventCheckinText.performClick();
        Intent scan = nextStarted(details, ellanor.barcode.CaptureActivityAnyOrientation.class);
        // The scan result carries "lotus", the same code the password test accepts for this event.
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, "lotus"));
        waitFor("the check-in", () -> !details.eventCheckinText.isEnabled());
        assertEquals(1, backend.where("event_checkins", "event", 2).size());
    }

    @Test
    public void checkInByLocationTakesTheFreshFix() throws Exception {
        // the last known place is far from the event; the fix that the screen asks for is at it
        shadowOf(locations).simulateLocation(fix(1.45, 103.70));
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(1)));
        waitFor("a fix", () -> details.hasLocation);
        // The fix at the event is sent again on every poll, so the wait ends only once the screen
        // has taken it over the far one. The exact double comparison works because the value is
        // stored as given.
        waitFor("the fresh fix", () -> {
            shadowOf(locations).simulateLocation(fix(1.3522, 103.8197));
            return details.currentLatitude == 1.3522;
        });
        details.eventCheckinText.performClick();
        waitFor("the check-in", () -> !details.eventCheckinText.isEnabled());
        assertEquals(1, backend.where("event_checkins", "event", 1).size());
    }

    @Test
    public void addAPhotoThenSeeItInTheStripAndTheGallery() throws Exception {
        EventDetailViewActivity details = launch(EventDetailViewActivity.class, new Intent().putExtra("event_json", listed(1)));
        // Event 1 starts with two photos.
        waitFor("the photos", () -> details.eventImagesList.size() == 2);

        details.tvAddPhoto.performClick();
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        ActivityAddEventPhoto add = launch(ActivityAddEventPhoto.class, open);
        add.ivPhoto.performClick();
        // The picked image is an android.resource URI to a drawable bundled with the app, so no
        // file is needed.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://" + add.getPackageName() + "/" + R.drawable.rewarddetail_defaultimage)));
        add.edCaption.setText("After the walk");
        add.findViewById(R.id.tv_upload).performClick();
        // The add screen finishes once its upload has been answered.
        waitFor("the upload", add::isFinishing);
        // The new photo gets pk 3, after the two photos of the starting data.
        assertEquals("After the walk", backend.find("event_photos", "pk", 3).get("caption").getAsString());
        // The add screen's result code is passed back so the details reload their photo strip.
        shadowOf(details).receiveResult(open, shadowOf(add).getResultCode(), null);
        waitFor("the new photo", () -> details.eventImagesList.size() == 3);

        details.tvAllPhotos.performClick();
        ActivityEventGallery gallery = launch(ActivityEventGallery.class, nextStarted(details, ActivityEventGallery.class));
        waitFor("the gallery", () -> gallery.eventImagesList.size() == 3);
        // The new photo comes first in the gallery.
        assertEquals("After the walk", gallery.eventImagesList.get(0).getCaption());
        // passPosition(0) opens the first photo in a FragmentViewPhoto.
        gallery.passPosition(0);
        waitFor("the photo", () -> gallery.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentViewPhoto));
    }

    /**
     * Assumes a dialog is showing: with none, getLatestDialog gives null and the call fails.
     */
    private static String dialogText() {
        return screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The event as events/ lists it for the signed-in user. */
    private String listed(int pk) throws Exception {
        // The app's own token is sent, so the JSON reflects the signed-in user, for example
        // whether event 3 has a place free.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "events/").openConnection();
        connection.setRequestProperty("Authorization", MyApplication.getInstance().getAuthToken());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            for (JsonElement event : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("results")) {
                if (event.getAsJsonObject().get("pk").getAsInt() == pk) {
                    return event.toString();
                }
            }
        }
        // Reached when no entry in the reply's results array has this pk.
        throw new AssertionError("no event " + pk);
    }
}
