package welmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import application.AppTestCase;
import com.evvario.ihp.R;
import com.google.gson.JsonObject;
import dashboard.MainActivity;
import java.time.LocalDate;
import org.junit.Test;
import utils.SharedDatabase;

public class ProfileTest extends AppTestCase {

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsTheWeekAndMonthAndEditsReachTheServer() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        backend.table("steps").getAsJsonArray().forEach(row -> {
            if (row.getAsJsonObject().get("user").getAsInt() == 1) {
                row.getAsJsonObject().addProperty("steps", 12000);
            }
        });
        JsonObject early = new JsonObject();
        early.addProperty("user", 1);
        early.addProperty("date", LocalDate.now().withDayOfMonth(1).toString());
        early.addProperty("steps", 3000);
        backend.table("steps").add(early);
        JsonObject lastMonth = early.deepCopy();
        lastMonth.addProperty("date", LocalDate.now().withDayOfMonth(1).minusMonths(1).toString());
        lastMonth.addProperty("steps", 4000);
        backend.table("steps").add(lastMonth);

        main.onNavigationDrawerItemSelected(-1, 0, "");
        ProfileActivity profile = launch(ProfileActivity.class, nextStarted(main, ProfileActivity.class));
        waitFor("the profile", () -> text(profile, R.id.username).equals("Ana Lim"));
        waitFor("the week", () -> text(profile, R.id.tv_hghst_steps).equals("12000"));

        // The month's weeks come back latest first; the first bar is week 1 with its own total.
        profile.findViewById(R.id.btn_month).performClick();
        int firstWeek = 3000 + (LocalDate.now().getDayOfMonth() <= 7 ? 12000 : 0)
                + (LocalDate.now().minusDays(1).getDayOfMonth() <= 7 && LocalDate.now().getDayOfMonth() > 1 ? 12000 : 0);
        waitFor("the month", () -> !profile.listSteps.isEmpty() && profile.listSteps.get(0) == firstWeek);
        assertEquals("Week1", profile.arrayListWeekInMonth.get(0));
        // Six months end with last month, its bar and label last.
        profile.findViewById(R.id.btn_half_yr).performClick();
        waitFor("six months", () -> profile.listSteps.size() == 1 && profile.listSteps.get(0) == 4000);
        assertEquals(new java.text.SimpleDateFormat("MMM").format(java.sql.Date.valueOf(LocalDate.now().minusMonths(1))),
                profile.arrayListMonths.get(5));

        profile.findViewById(R.id.edit).performClick();
        EditProfileActivity edit = launch(EditProfileActivity.class, nextStarted(profile, EditProfileActivity.class));
        assertTrue(edit.cbPublic.isChecked());
        edit.etFirstName.setText("Anna");
        edit.etMantra.setText("One more lap");
        edit.cbPublic.setChecked(false);
        edit.etEmail.setText("anna@example.com");
        edit.findViewById(R.id.btn_save_profile).performClick();
        waitFor("the saved profile", edit::isFinishing);
        JsonObject ana = backend.find("users", "pk", 1);
        assertEquals("Anna", ana.get("first_name").getAsString());
        assertEquals("One more lap", ana.get("fitness_mantra").getAsString());
        assertFalse(ana.get("publicly_visible").getAsBoolean());
        assertEquals("anna@example.com", ana.get("email").getAsString());
        assertEquals("anna@example.com", SharedDatabase.getInstance(edit).getPreferenceValue("email", ""));
    }

    @Test
    public void anotherUsersProfileFromTheLeaderboardCannotBeEditedAndATakenEmailIsRefused() throws Exception {
        signIn("ana@example.com", "walk-1234");
        Intent intent = new Intent().putExtra("pk", 2).putExtra("rank", 3)
                .putExtra("email", "ben@example.com").putExtra("is_coming_from_leaderboard", true);
        ProfileActivity profile = launch(ProfileActivity.class, intent);
        waitFor("Ben's profile", () -> text(profile, R.id.username).equals("Ben Tan"));
        waitFor("Ben's week", () -> text(profile, R.id.tv_hghst_steps).length() > 0);
        assertEquals("3", text(profile, R.id.tv_user_rank));
        assertEquals("Blue Herons", text(profile, R.id.team));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.edit).getVisibility());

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
        assertEquals("media/profile_pics/1.jpg", backend.find("users", "pk", 1).get("profile_pic").getAsString());
    }
}
