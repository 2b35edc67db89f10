/*
 * Drives the weight-loss leaderboard against the seeded backend, reading each list back as the
 * text that screenText collects. Each test opens the board from the dashboard that
 * WeightLossTestCase provides. By default both tabs rank by share of weight lost; pressing
 * menu_by_point switches both to points. The assertions pin the order, the tie ranks, the team
 * members and the private-profile messages. The helpers wait on the main looper because every list
 * fills from replies that arrive on other threads.
 */
package weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import application.WeightLossTestCase;
import dashboard.MainActivity;
import leaderboard.TeamDetailsFragment;
import welmelin.ProfileActivity;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "h1600dp")
public class WeightLeaderboardActivityTest extends WeightLossTestCase {

    /**
     * Taps the dashboard's leaderboard button, then builds and sets up the activity from the
     * intent the main activity recorded; nextStarted fails the test if no such intent shows up
     * within its wait.
     */
    private WeightLeaderboardActivity openLeaderboard() {
        openDashboard().btnLeaderboard.performClick();
        return Robolectric.buildActivity(WeightLeaderboardActivity.class, nextStarted(main.get(), WeightLeaderboardActivity.class)).setup().get();
    }

    /**
     * Waits until the adapter reports count items and the RecyclerView has laid out count
     * children, then returns their text. Requiring the child count is why the class asks for a
     * tall screen: rows off the screen would not be laid out, and their text would be missing.
     */
    private static String rows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return screenText(list);
    }

    /**
     * Taps the first team's row. The stream keeps the last TeamDetailsFragment in the manager's
     * list, and the wait also needs its view, because the caller looks up the members list inside
     * it.
     */
    private static TeamDetailsFragment teamDetails(WeightLeaderboardActivity board, RecyclerView teams) {
        teams.getChildAt(0).performClick();
        TeamDetailsFragment[] shown = new TeamDetailsFragment[1];
        waitFor("the team's members", () -> {
            board.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TeamDetailsFragment)
                    .forEach(f -> shown[0] = (TeamDetailsFragment) f);
            return shown[0] != null && shown[0].getView() != null;
        });
        return shown[0];
    }

    @Test
    public void byShareLostBothTabsRankFromTheWeightsAndATeamListsItsMembers() {
        WeightLeaderboardActivity board = openLeaderboard();
        RecyclerView users = board.findViewById(R.id.rvWeightLossLeaderboardUser);
        // Each row reads rank, name, a blank line and the share, highest share first: Ben 3.0 %,
        // Ana 2.0 %, Cai 1.0 %, then the signed-in user at 0.0 %.
        assertEquals("1\nBen Tan\n \n3.0 %\n2\nAna Lim\n \n2.0 %\n3\nCai Ong\n \n1.0 %\n4\nYou\n \n0.0 %\n", rows(users, 4));

        // The third row is Cai, whose private profile shows a message instead of opening. The
        // first row, Ben, opens ProfileActivity with his pk 2.
        users.getChildAt(2).performClick();
        waitFor("the private profile", () -> screenText(board.getWindow().getDecorView()).contains(board.getString(R.string.message_profile_not_public)));
        users.getChildAt(0).performClick();
        assertEquals(2, nextStarted(board, ProfileActivity.class).getIntExtra("pk", 0));

        RecyclerView teams = board.findViewById(R.id.rvWeightLossLeaderboardTeam);
        String text = rows(teams, 2);
        // The team shares match their members' averages: Blue Herons with 3.0 and 2.0 gives 2.5,
        // and Green Otters with 1.0 and 0.0 gives 0.5. startsWith leaves room for any text after
        // the two rows.
        assertTrue(text, text.startsWith("1\nBlue Herons\n2 members\n2.5 % lost\n2\nGreen Otters\n2 members\n0.5 % lost"));
        // The first team's members list holds strings ranked by share, without names.
        ListView members = teamDetails(board, teams).getView().findViewById(R.id.lv_team_members);
        assertEquals("#1 3.0% lost", members.getItemAtPosition(0));
        assertEquals("#2 2.0% lost", members.getItemAtPosition(1));
    }

    @Test
    public void byPointsBothTabsRankFromTheStepsAndTheBellOpensNotifications() {
        WeightLeaderboardActivity board = openLeaderboard();
        board.findViewById(R.id.menu_by_point).performClick();
        RecyclerView users = board.findViewById(R.id.rvWeightLossLeaderboardUser);
        // Ana and Cai share the first place with 145 points each.
        waitFor("the points ranking", () -> users.getAdapter() instanceof WeightlossUserAdapterByPoints && users.getChildCount() == 4);
        String text = screenText(users);
        // Tied users share rank 1 and the next user takes rank 3, not 2: Ana and Cai at 145, Ben
        // at 102, You at 0. The regex leaves the tied pair's names free because their order is not
        // fixed.
        assertTrue(text, text.matches("(?s)1\n.*145.*1\n.*145.*3\nBen Tan.*102.*4\nYou.*0.*"));

        RecyclerView teams = board.findViewById(R.id.rvWeightLossLeaderboardTeam);
        waitFor("the team points", () -> teams.getAdapter() instanceof WeightlossTeamListAdapterByPoint && teams.getChildCount() == 2);
        // Team points match the members' sums: Blue Herons 145 + 102 = 247, Green Otters 145 + 0 =
        // 145.
        assertTrue(screenText(teams), screenText(teams).startsWith("1\nBlue Herons\n2 members\n247 pts\n2\nGreen Otters\n2 members\n145 pts"));
        ListView members = teamDetails(board, teams).getView().findViewById(R.id.lv_team_members);
        assertEquals("Ana Lim 145 pts", members.getItemAtPosition(0));

        // The bell reopens MainActivity, and menu_position 10 is the extra that tells it to show
        // notifications.
        board.findViewById(R.id.ivNotification).performClick();
        Intent notifications = nextStarted(board, MainActivity.class);
        assertEquals(10, notifications.getIntExtra("menu_position", 0));
    }

    @Test
    public void byPointsTiedTeamsBothShowAndAPrivateUserWithoutEmailSaysSo() {
        // Cai's private profile comes without an e-mail; Dee walks 10200 steps today, so her team draws level.
        backend.find("users", "pk", 3).add("email", JsonNull.INSTANCE);
        // The steps row is dated today so that it counts toward the current points.
        JsonObject steps = new JsonObject();
        steps.addProperty("user", 4);
        steps.addProperty("date", LocalDate.now().toString());
        steps.addProperty("steps", 10200);
        backend.table("steps").add(steps);
        WeightLeaderboardActivity board = openLeaderboard();
        board.findViewById(R.id.menu_by_point).performClick();
        RecyclerView users = board.findViewById(R.id.rvWeightLossLeaderboardUser);
        waitFor("the points ranking", () -> users.getAdapter() instanceof WeightlossUserAdapterByPoints && users.getChildCount() == 4);
        // Cai's row is found by name, since the two users tied at 145 may come in either order.
        for (int i = 0; i < 4; i++) {
            if (screenText(users.getChildAt(i)).contains("Cai Ong")) {
                users.getChildAt(i).performClick();
            }
        }
        waitFor("the private profile", () -> screenText(board.getWindow().getDecorView()).contains(board.getString(R.string.message_profile_not_public)));

        RecyclerView teams = board.findViewById(R.id.rvWeightLossLeaderboardTeam);
        waitFor("the team points", () -> teams.getAdapter() instanceof WeightlossTeamListAdapterByPoint && teams.getChildCount() == 2);
        // With Dee's steps added, Green Otters reaches the same 247 as Blue Herons, and both teams
        // show rank 1.
        assertTrue(screenText(teams), screenText(teams).startsWith("1\nBlue Herons\n2 members\n247 pts\n1\nGreen Otters\n2 members\n247 pts"));
    }

    @Test
    public void theTopTenByPointsSaysWhenAProfileIsPrivate() {
        WeightLeaderboardActivity board = openLeaderboard();
        board.findViewById(R.id.menu_by_point).performClick();
        // On the points board the dropdown opens the top-ten screen, where tapping Cai's private
        // profile must show the same message.
        board.findViewById(R.id.iv_dropdown).performClick();
        TopUserPointLeaderboard top = Robolectric.buildActivity(TopUserPointLeaderboard.class, nextStarted(board, TopUserPointLeaderboard.class)).setup().get();
        RecyclerView users = top.findViewById(R.id.rvWeightLossLeaderboardTop10User);
        waitFor("the top ten", () -> users.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            if (screenText(users.getChildAt(i)).contains("Cai Ong")) {
                users.getChildAt(i).performClick();
            }
        }
        waitFor("the private profile", () -> screenText(top.getWindow().getDecorView()).contains(top.getString(R.string.message_profile_not_public)));
    }
}
