/*
 * Exercises the profile screen and its editor against the seeded backend. It covers the step bars
 * for the week, the month and six months, and edits plus a picked picture that reach the server
 * and come back. It also covers another user's read-only profile, a refused e-mail that is already
 * taken, a user with no steps, and replies that arrive after the screen is destroyed. The bar
 * checks compare profile.listSteps with lists built by bars, placed by the label rules that the
 * assertions spell out.
 */
package welmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.gson.JsonObject;
import dashboard.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import utils.SharedDatabase;

public class ProfileTest extends AppTestCase {

    /**
     * The waits poll this text because the views fill only when replies arrive.
     */
    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Zero bars but the one at index, which carries the steps. */
    private static List<Integer> bars(int count, int index, int steps) {
        // For example, bars(7, 3, 5400) gives [0, 0, 0, 5400, 0, 0, 0]. index must lie in 0 to
        // count - 1, or the array store throws.
        Integer[] bars = new Integer[count];
        Arrays.fill(bars, 0);
        bars[index] = steps;
        return Arrays.asList(bars);
    }

    @Test
    public void ownProfileShowsTheWeekAndMonthAndEditsReachTheServer() throws Exception {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        // Ana walked 5,400 steps today; yesterday's 9,100 move to the 15th of last month.
        LocalDate today = LocalDate.now();
        // Moving the row out of the current month leaves today's 5400 alone in the week and month
        // views, so the 9100 shows up only in the six-month view.
        backend.where("steps", "user", 1).get(1).addProperty("date", today.minusMonths(1).withDayOfMonth(15).toString());

        // Drawer position -1 starts the user's own profile.
        main.onNavigationDrawerItemSelected(-1, 0, "");
        ProfileActivity profile = launch(ProfileActivity.class, nextStarted(main, ProfileActivity.class));
        waitFor("the profile", () -> text(profile, R.id.username).equals("Ana Lim"));
        // Each bar under its own label: today's among the week's days, week of the month, and last month's.
        int day = profile.arrayListWeek.indexOf(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
        waitFor("the week", () -> bars(7, day, 5400).equals(profile.listSteps));
        profile.findViewById(R.id.btn_month).performClick();
        // Weeks of the month count from the 1st in blocks of seven. On the 15th, (15 - 1) / 7 = 2
        // is the third bar, labelled Week3. A 31-day month has (31 - 1) / 7 + 1 = 5 bars, a 28-day
        // month 4.
        int week = (today.getDayOfMonth() - 1) / 7;
        waitFor("the month", () -> bars((today.lengthOfMonth() - 1) / 7 + 1, week, 5400).equals(profile.listSteps));
        assertEquals("Week" + (week + 1), profile.arrayListWeekInMonth.get(week));
        profile.findViewById(R.id.btn_half_yr).performClick();
        // The last of the six bars, index 5, is labelled with last month and holds the moved 9100.
        // Today's 5400 is in none of the six, so the current month is not among them.
        waitFor("six months", () -> bars(6, 5, 9100).equals(profile.listSteps));
        assertEquals(today.minusMonths(1).getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), profile.arrayListMonths.get(5));

        profile.findViewById(R.id.edit).performClick();
        EditProfileActivity edit = launch(EditProfileActivity.class, nextStarted(profile, EditProfileActivity.class));
        // Ana's editor opens with the public box checked. Each field changed here is checked on
        // the server after the save.
        assertTrue(edit.cbPublic.isChecked());
        edit.etFirstName.setText("Anna");
        edit.etMantra.setText("One more lap");
        edit.cbPublic.setChecked(false);
        edit.etEmail.setText("anna@example.com");
        // A new picture, picked from the media store's images.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/me.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(96, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = edit.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            row.moveToFirst();
            edit.findViewById(R.id.btn_pick_picture).performClick();
            // receiveResult delivers RESULT_OK with that URI for the intent the pick button
            // started, as if the user had chosen the image.
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(images, row.getLong(0))));
        }
        edit.findViewById(R.id.btn_save_profile).performClick();
        // isFinishing turns true once the save has closed the editor, and only then is the server
        // record read. The locally stored e-mail must follow the new address as well.
        waitFor("the saved profile", edit::isFinishing);
        JsonObject ana = backend.find("users", "pk", 1);
        assertEquals("Anna", ana.get("first_name").getAsString());
        assertEquals("One more lap", ana.get("fitness_mantra").getAsString());
        assertFalse(ana.get("publicly_visible").getAsBoolean());
        assertEquals("anna@example.com", ana.get("email").getAsString());
        assertEquals("anna@example.com", SharedDatabase.getInstance(edit).getPreferenceValue("email", ""));

        // The profile, opened again, and Edit profile show the uploaded picture at its own size (96 x 60 fits their 96 x 96).
        main.onNavigationDrawerItemSelected(-1, 0, "");
        ProfileActivity again = launch(ProfileActivity.class, nextStarted(main, ProfileActivity.class));
        waitFor("the profile's picture", () -> size(again.findViewById(R.id.imgAvatar)).equals("96 x 60"));
        again.findViewById(R.id.edit).performClick();
        EditProfileActivity editAgain = launch(EditProfileActivity.class, nextStarted(again, EditProfileActivity.class));
        waitFor("Edit profile's picture", () -> size(editAgain.findViewById(R.id.iv_profile_pic)).equals("96 x 60"));
    }

    /**
     * Returns "" for anything but a bitmap drawable, so a waiting check keeps polling until the
     * loaded picture is shown.
     */
    private static String size(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() + " x " + ((BitmapDrawable) drawable).getBitmap().getHeight() : "";
    }

    @Test
    public void anotherUsersProfileFromTheLeaderboardCannotBeEditedAndATakenEmailIsRefused() throws Exception {
        signIn("ana@example.com", "walk-1234");
        // Extras as the leaderboard sends them: Ben's pk 2, rank 3 and his e-mail. The rank is
        // shown exactly as passed, and for another user the edit button is INVISIBLE.
        Intent intent = new Intent().putExtra("pk", 2).putExtra("rank", 3)
                .putExtra("email", "ben@example.com").putExtra("is_coming_from_leaderboard", true);
        ProfileActivity profile = launch(ProfileActivity.class, intent);
        waitFor("Ben's profile", () -> text(profile, R.id.username).equals("Ben Tan"));
        waitFor("Ben's week", () -> text(profile, R.id.tv_hghst_steps).length() > 0);
        assertEquals("3", text(profile, R.id.tv_user_rank));
        assertEquals("Blue Herons", text(profile, R.id.team));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.edit).getVisibility());

        // The editor gets Ana's extras, Ben's address and a three-byte file as the picture. The
        // server answers with the refusal text, and neither Ana's e-mail nor her stored picture
        // path changes.
        EditProfileActivity edit = launch(EditProfileActivity.class, new Intent()
                .putExtra("first_name", "Ana").putExtra("email", "ana@example.com").putExtra("isPubliclyVisible", true));
        edit.etEmail.setText("ben@example.com");
        java.io.File picture = java.io.File.createTempFile("pic", ".jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        edit.pictureUri = android.net.Uri.fromFile(picture);
        edit.findViewById(R.id.btn_save_profile).performClick();
        waitFor("the refusal", () -> edit.tvMessage.getText().length() > 0);
        assertEquals("A user with that e-mail address already exists.", edit.tvMessage.getText().toString());
        assertEquals("ana@example.com", backend.find("users", "pk", 1).get("email").getAsString());
        assertEquals("media/profile_pics/1-1.jpg", backend.find("users", "pk", 1).get("profile_pic").getAsString());
    }

    @Test
    public void aProfileWithoutStepsShowsNoneForTheMonthAndTheSixMonths() {
        signIn("ana@example.com", "walk-1234");
        // Dee has no steps: each day of her history comes without activities.
        Intent intent = new Intent().putExtra("pk", 4).putExtra("rank", 4)
                .putExtra("email", "dee@example.com").putExtra("is_coming_from_leaderboard", true);
        ProfileActivity profile = launch(ProfileActivity.class, intent);
        // Dee has no steps, so every bar stays 0 in each view and the highest-steps text reads
        // "0": an empty history still gives a full set of zero bars.
        waitFor("Dee's week", () -> bars(7, 0, 0).equals(profile.listSteps));
        profile.findViewById(R.id.btn_month).performClick();
        LocalDate today = LocalDate.now();
        waitFor("the month", () -> bars((today.lengthOfMonth() - 1) / 7 + 1, 0, 0).equals(profile.listSteps));
        assertEquals("0", text(profile, R.id.tv_hghst_steps));
        profile.findViewById(R.id.btn_half_yr).performClick();
        waitFor("six months", () -> bars(6, 0, 0).equals(profile.listSteps));
        assertEquals("0", text(profile, R.id.tv_hghst_steps));
    }

    @Test
    public void aProfilesReplyAfterTheScreenClosedIsTakenQuietly() {
        signIn("ana@example.com", "walk-1234");
        // Ana has no picture; the screen is closed before the replies come.
        backend.held = new CountDownLatch(1);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        ProfileActivity profile = controller.get();
        controller.pause().stop().destroy();
        backend.held.countDown();
        waitFor("the profile's reply", () -> text(profile, R.id.tvEmpID).length() > 0);
        assertEquals("Ana Lim", text(profile, R.id.username));

        // Ben's, with a picture, from the leaderboard.
        backend.held = new CountDownLatch(1);
        // The same case for Ben's profile opened from the leaderboard, whose reply brings a
        // picture to load after the screen has gone.
        ActivityController<ProfileActivity> ben = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("pk", 2)
                .putExtra("rank", 3).putExtra("email", "ben@example.com").putExtra("is_coming_from_leaderboard", true)).setup();
        ben.pause().stop().destroy();
        backend.held.countDown();
        waitFor("Ben's reply", () -> text(ben.get(), R.id.tvEmpID).length() > 0);
        assertEquals("Ben Tan", text(ben.get(), R.id.username));
    }
}
