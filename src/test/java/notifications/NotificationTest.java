/*
 * Exercises the notifications screen from drawer position 10 against the fake backend. The list
 * shows some seeded messages and not others, and opening a row marks it read and starts the push
 * screen. A left swipe deletes a row both on the server and in the adapter, and an empty list
 * gives way to rows that arrive before a refresh.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import application.AppTestCase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dashboard.MainActivity;
import gcm.PushScreenActivity;
import org.junit.Test;

import java.lang.reflect.Field;

public class NotificationTest extends AppTestCase {

    /**
     * Waits until the container holds a NotificationFragment whose view text contains shown; the
     * array carries the fragment out of the lambda.
     */
    private NotificationFragment open(MainActivity main, String shown) {
        main.onNavigationDrawerItemSelected(10, 0, "");
        NotificationFragment[] fragment = new NotificationFragment[1];
        // The assignment inside the condition runs only once the type check has passed, so the
        // returned fragment is the one whose text matched.
        waitFor("the notifications", () -> main.getSupportFragmentManager().findFragmentById(com.evvario.ihp.R.id.container) instanceof NotificationFragment
                && screenText((fragment[0] = (NotificationFragment) main.getSupportFragmentManager().findFragmentById(com.evvario.ihp.R.id.container)).getView()).contains(shown));
        return fragment[0];
    }

    /**
     * find returns null once a row is deleted, so this helper may only be used on pks that still
     * exist.
     */
    private boolean read(int pk) {
        return backend.find("notifications", "pk", pk).get("is_read").getAsBoolean();
    }

    @Test
    public void theListOpensOneMarkedReadAndASwipeDeletesOne() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        NotificationFragment list = open(main, "Yoga in the Park is this Saturday.");
        assertFalse(screenText(list.getView()).contains("Your team moved up a place."));
        // Three rows are listed even though one seeded message is absent from the screen.
        assertEquals(3, list.adapter.getItemCount());

        list.rvNotification.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent shown = nextStarted(main, PushScreenActivity.class);
        // The row is already marked read before the push screen is launched, so the click in the
        // list does the marking itself.
        assertTrue(read(4));
        PushScreenActivity push = launch(PushScreenActivity.class, shown);
        assertTrue(screenText(push.getWindow().getDecorView()).contains("Yoga in the Park is this Saturday."));
        waitFor("the event button", () -> push.buttonDashboard.getText().toString().equals("Go to event"));

        // a push opened after one from the list still marks its notification read
        launch(PushScreenActivity.class, new Intent().putExtra("pk", 3).putExtra("msg", "notes").putExtra("isEventPush", "plain"));
        waitFor("the push marked read", () -> read(3));

        // ItemTouchHelper keeps its callback in a private field; it is read reflectively so the
        // swipe can be invoked directly without a touch gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // attachToRecyclerView registers the helper as an item decoration, and it is expected to
        // be the list's first one.
        ItemTouchHelper helper = (ItemTouchHelper) list.rvNotification.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.rvNotification.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        // Position 1 holds pk 3, so its backend row must vanish and the adapter must drop from
        // three rows to two.
        waitFor("the deletion", () -> backend.find("notifications", "pk", 3) == null && list.adapter.getItemCount() == 2);
    }

    @Test
    public void anEmptyListGivesWayToNotificationsThatArriveLater() {
        // Rows 1, 3 and 4 are removed before sign-in, so the screen opens on its empty text.
        backend.table("notifications").remove(backend.find("notifications", "pk", 1));
        backend.table("notifications").remove(backend.find("notifications", "pk", 3));
        backend.table("notifications").remove(backend.find("notifications", "pk", 4));
        MainActivity main = signIn("ana@example.com", "walk-1234");
        NotificationFragment list = open(main, "You have no notifications.");
        // With nothing to show, no adapter is set at all.
        assertNull(list.adapter);

        backend.insert("notifications", (JsonObject) JsonParser.parseString(
                "{\"user\": 1, \"message\": \"Steps are due.\", \"date\": \"2026-01-02\", \"is_read\": false}"));
        // onRefresh is called directly, as a pull would call it; the new row must appear and the
        // empty text must be hidden.
        list.onRefresh();
        waitFor("the new notification", () -> screenText(list.getView()).contains("Steps are due."));
        assertEquals(View.GONE, list.tvEmpty.getVisibility());
    }
}
