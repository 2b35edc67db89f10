/*
 * Tests of the steps-challenge dashboard in MainActivity. They cover posted steps changing rank
 * and totals, the day arrows, screenshot upload through the image picker and cropper, the
 * no-challenge case, the challenge list, a cancelled Google Fit sign-in and milestone pop-ups.
 * Each test signs in a seeded user with signIn and reads the fragment in the container through
 * dashboard(main), mostly as screen text. The helpers find a TextView by exact text, count
 * MilestoneDialogFragment instances, and class an ImageView's bitmap as square, wide or tall so
 * tests can tell which seeded picture is shown.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import activity.ChallengeDetailsActivity;
import activity.MilestoneDialogFragment;
import activity.TargetAnimationFragment;
import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.yalantis.ucrop.UCropActivity;
import model.Steps;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import torrelia.ConnectTrackerFragment;
import torrelia.StepsActivityAdapterParent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.time.Duration;
import java.util.Date;

public class StepsChallengeTest extends AppTestCase {

    /**
     * The text of whichever fragment dashboard(main) gives.
     */
    private static String shown(MainActivity main) {
        return screenText(dashboard(main).getView());
    }

    @Test
    public void postedStepsReachTheDashboardTotals() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        // StepsData is an inner class, so each one is created through a Steps instance.
        Steps steps = new Steps();
        Steps.StepsData today = steps.new StepsData();
        // Formatted with MainActivity's own pattern, so the app reads the start time as today.
        today.setStart_time(MainActivity.formatter_t_z.format(new Date()));
        today.setSteps("9000");
        steps.setStepsList(Collections.singletonList(today));
        main.onBulkStepsReceived(steps, false);

        // 9,000 puts Ana ahead of Ben's 7,200; the organisation's total grows by 3,600.
        waitFor("the new totals", () -> shown(main).contains("#1 out of 4"));
        // The user's count for today was 5,400, as the arrows test reads, so 9,000 adds 3,600: a
        // total of 39,200 becomes 42,800.
        assertTrue(shown(main), shown(main).contains("42,800"));
    }

    @Test
    public void theArrowsMoveADayAndStopAtToday() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        TextView date = main.findViewById(R.id.date);
        // Taken before any click, to compare once the arrows come back to today.
        String today = MainActivity.ddMMyyyy.format(new Date());
        Calendar yesterday = Calendar.getInstance();
        // DAY_OF_YEAR with -1 also rolls back across the start of a month or year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        main.findViewById(R.id.left_arrow).performClick();
        // Yesterday Ana walked 9,100 steps.
        waitFor("yesterday", () -> shown(main).contains("9,100 /"));
        assertEquals(MainActivity.ddMMyyyy.format(yesterday.getTime()), ((TextView) main.findViewById(R.id.date)).getText().toString());

        main.findViewById(R.id.right_arrow).performClick();
        waitFor("today", () -> shown(main).contains("5,400 /"));
        // At today this second click changes nothing: the arrow is disabled and the date stays.
        main.findViewById(R.id.right_arrow).performClick();
        assertFalse(main.findViewById(R.id.right_arrow).isEnabled());
        assertEquals(today, ((TextView) main.findViewById(R.id.date)).getText().toString());

        main.findViewById(R.id.frame_notifications).performClick();
        waitFor("the notifications", () -> dashboard(main) instanceof notifications.NotificationFragment);
    }

    @Test
    public void aPickedScreenshotIsCroppedAndUploadedAndTheEmailDialogShows() throws Exception {
        // The file sits under the external Pictures/Screenshots folder, where the picker below
        // lists it as steps.jpg. The 20 by 40 bitmap gives it real JPEG bytes.
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/steps.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = signIn("ana@example.com", "walk-1234");
        StepsChallengeFragment steps = (StepsChallengeFragment) dashboard(main);
        steps.onUploadImageClick();
        // The permissions the screen asked for are reused for both replies below.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Three denials, one for each asked permission, under request code 1001.
        main.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // pickerStarted drains every started intent, so the nextStarted call below sees only what
        // the granted reply started.
        assertFalse("no picker without the permissions", pickerStarted(main));
        steps.onUploadImageClick();
        main.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The picker lists the media store's images; a tap on the screenshot goes to the cropper.
        Intent pick = nextStarted(main, ImagePickerActivity.class);
        ImagePickerActivity picker = launch(ImagePickerActivity.class, pick);
        // The picker's content view has the list as its first child.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("steps.jpg", list.getItemAtPosition(0));
        // A null view is passed because the click is dispatched by position.
        list.performItemClick(null, 0, 0);
        // The picker's result is handed back to main, which then starts the cropper.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent crop = nextStarted(main, UCropActivity.class);
        UCropActivity cropper = launch(UCropActivity.class, crop);
        // The cropper finishes on its own once it has produced its result.
        waitFor("the crop", cropper::isFinishing);
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitFor("the e-mail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.step_screenshot_upload_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject upload = backend.table("screenshots").get(0).getAsJsonObject();
        // The upload is stored under service_name "googlefit" and has a non-zero byte count.
        assertEquals("googlefit", upload.get("service_name").getAsString());
        assertTrue(upload.get("bytes").getAsInt() > 0);
    }

    @Test
    public void aUserWithoutAChallengeGetsTheNoChallengeDashboard() {
        // Without a challenge on user 2, the dashboard shows NoChallengeFragment.
        backend.find("users", "pk", 2).remove("challenge");
        MainActivity main = signIn("ben@example.com", "walk-5678");
        assertTrue(dashboard(main) instanceof NoChallengeFragment);
    }

    @Test
    public void theChallengeListOpensAChallengesDetails() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(23, 0, "");
        waitFor("the challenge list", () -> find(main.findViewById(R.id.container), "Million Steps") != null);
        // Stair Month starts in ten days: it is listed, as upcoming.
        assertTrue(screenText(main.findViewById(R.id.container)).contains("Stair Month"));

        View row = find(main.findViewById(R.id.container), "Million Steps");
        // Climbs from the matched text to the row that is a direct child of the RecyclerView,
        // since that row takes the click. With no RecyclerView above it, the loop would end in a
        // NullPointerException.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent details = nextStarted(main, ChallengeDetailsActivity.class);
        assertEquals("ongoing", details.getStringExtra("challenge_status"));
        assertTrue(screenText(launch(ChallengeDetailsActivity.class, details).getWindow().getDecorView())
                .contains("Walk together to a million steps."));
    }

    @Test
    public void leavingTheChallengeListBeforeItsReplyKeepsTheDashboard() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        main.onNavigationDrawerItemSelected(23, 0, "");
        // Runs the pending replace now, so the listing is in the container before back is pressed.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dashboard(main) instanceof ChallengeListingFragment);
        main.onBackPressed();
        long asked = System.currentTimeMillis();
        // Two seconds of real time give the list's reply room to arrive after leaving; the
        // dashboard must still be shown then.
        waitFor("the list's reply", () -> System.currentTimeMillis() > asked + 2000);
        assertTrue(dashboard(main) instanceof StepsChallengeFragment);
    }

    @Test
    public void aCancelledGoogleFitSignInIsNotAskedForAgainAtOnce() {
        backend.find("users", "pk", 1).addProperty("is_googlefit_enabled", true);
        // A static flag shared by every test, so the finally block sets it back whatever happens.
        GoogleApiClient.accessGranted = false;
        try {
            MainActivity main = signIn("ana@example.com", "walk-1234");
            main.onNavigationDrawerItemSelected(9, 0, "");
            waitFor("the trackers list", () -> dashboard(main) instanceof ConnectTrackerFragment
                    && ((ConnectTrackerFragment) dashboard(main)).rvStepsTracker.getAdapter() != null);
            ConnectTrackerFragment trackers = (ConnectTrackerFragment) dashboard(main);
            StepsActivityAdapterParent adapter = (StepsActivityAdapterParent) trackers.rvStepsTracker.getAdapter();
            waitFor("the rows", () -> adapter.listOfStepsTracker != null && adapter.childViewHolder != null);
            // The googlefit row is found by name and not by position.
            for (int i = 0; i < adapter.listOfStepsTracker.size(); i++) {
                if (adapter.listOfStepsTracker.get(i).name.equals("googlefit")) {
                    adapter.selectedTracker(i, false);
                }
            }
            trackers.btnProceed.performClick();
            waitFor("the Fit sign-in", () -> shadowOf(main).getLastIntentSenderRequest() != null);
            // Kept to compare by identity after the cancel.
            Object asked = shadowOf(main).getLastIntentSenderRequest();

            main.onActivityResult(MainActivity.REQUEST_OAUTH, Activity.RESULT_CANCELED, null);
            long cancelled = System.currentTimeMillis();
            waitFor("a second", () -> System.currentTimeMillis() > cancelled + 1000);
            // The same request object is the last one, so cancelling did not start a new sign-in
            // within that second.
            assertSame(asked, shadowOf(main).getLastIntentSenderRequest());
        } finally {
            GoogleApiClient.accessGranted = true;
        }
    }

    @Test
    public void aReachedTierPopsUpOnceAndTheTargetShowsOnceADay() {
        // Eve's organisation has themed milestones; her 25,000 steps pass the first tier (20,000)
        // and the day's 10,000-step target.
        MainActivity main = signIn("eve@example.com", "park-7890");
        // Exactly one milestone pop-up is open.
        waitFor("the milestone", () -> milestones(main) == 1);
        View popUp = main.getSupportFragmentManager().findFragmentByTag("Milestone Dialog Fragment").getView();
        // The picture loads after the pop-up shows, so the test waits for the square one.
        waitFor("the pop-up's picture", () -> shape(popUp, R.id.iv_milestone).equals("square"));
        assertTrue(dashboard(main) instanceof TargetAnimationFragment);
        // Four seconds of main-looper time end the target animation, and the steps dashboard takes
        // its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dashboard(main) instanceof StepsChallengeFragment);
        // The reached tier shows its active picture (the seed's is square), the next tier its inactive one (wide).
        View tiers = dashboard(main).getView();
        waitFor("the tiers' pictures", () -> shape(tiers, R.id.image_target_first).equals("square")
                && shape(tiers, R.id.image_target_second).equals("wide"));

        // 26,000 passes no new tier, so the refresh leaves the pop-up count at one. The day's
        // target animation is not shown again.
        backend.find("steps", "user", 5).addProperty("steps", 26000);
        main.findViewById(R.id.iv_refresh).performClick();
        waitFor("the reload", () -> shown(main).contains("26,000 /"));
        assertEquals(1, milestones(main));
        assertTrue(dashboard(main) instanceof StepsChallengeFragment);
    }

    private static boolean pickerStarted(MainActivity main) {
        boolean started = false;
        // Takes every queued started intent, so the queue is empty afterwards.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            started |= intent.getComponent() != null && intent.getComponent().getClassName().equals(ImagePickerActivity.class.getName());
        }
        return started;
    }

    private static String shape(View view, int id) {
        Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
        // Gives "" for an empty ImageView or any drawable that is not a bitmap, so waits on
        // "square" or "wide" keep polling.
        if (!(drawable instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A 20 by 40 bitmap counts as tall, 40 by 40 as square and 40 by 20 as wide.
        return bitmap.getWidth() == bitmap.getHeight() ? "square" : bitmap.getWidth() > bitmap.getHeight() ? "wide" : "tall";
    }

    private static int milestones(MainActivity main) {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MilestoneDialogFragment) {
                count++;
            }
        }
        return count;
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters, so a styled text with the same letters matches.
        // The search is depth first and gives the first match in child order, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
