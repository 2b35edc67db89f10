/*
 * Checks the leaderboard opened from drawer position 3. The tests cover the user ranking with a
 * shared place, the team tab with its own-team highlight and member list, and a pull-to-refresh on
 * the team tab that rebuilds the whole board. Both tests go through open, which needs the team
 * tab's child fragment to exist before any list is read. Points come from the seeded backend, and
 * the second test adds steps to change one team's total.
 */
package leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import application.AppTestCase;
import dashboard.MainActivity;
import welmelin.ProfileActivity;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "h1600dp")
public class LeaderBoardTest extends AppTestCase {

    /** Opens drawer position 3 with the mode and waits for both tabs to be filled. */
    private static LeaderBoardFragment open(MainActivity main, int mode) {
        // The mode goes in as the selection's second argument; both tests pass 0.
        main.onNavigationDrawerItemSelected(3, mode, "");
        // The team tab's child fragment must also have a view, because the tab's lists are read
        // through it.
        waitFor("the leaderboard", () -> dashboard(main) instanceof LeaderBoardFragment && team(main) != null);
        return (LeaderBoardFragment) dashboard(main);
    }

    /**
     * Returns the first TeamFragment child that has a created view, or null while there is none;
     * the waits in open and after a refresh rely on that null.
     */
    private static TeamFragment team(MainActivity main) {
        for (Fragment child : dashboard(main).getChildFragmentManager().getFragments()) {
            if (child instanceof TeamFragment && child.getView() != null) {
                return (TeamFragment) child;
            }
        }
        return null;
    }

    @Test
    public void usersAndTeamsRankByPointsAndATeamListsItsMembers() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        LeaderBoardFragment board = open(main, 0);
        // Ana and Cai share the first place with 145 points each.
        RecyclerView users = board.rvUsers;
        waitFor("the ranking", () -> users.getChildCount() == 4);
        // Tied users share rank 1 and the next user gets rank 3, not 2. The signed-in user is
        // shown as "You".
        assertEquals("1\nYou\nBlue Herons\n145\n1\nCai Ong\nGreen Otters\n145\n3\nBen Tan\nBlue Herons\n102\n4\nDee Ng\nGreen Otters\n0\n", screenText(users));
        // Child 2 is the third row, Ben, so the profile intent must carry his pk 2 and rank 3.
        users.getChildAt(2).performClick();
        Intent profile = nextStarted(main, ProfileActivity.class);
        assertEquals(2, profile.getIntExtra("pk", 0));
        assertEquals(3, profile.getIntExtra("rank", 0));
        assertEquals("ben@example.com", profile.getStringExtra("email"));
        assertTrue(profile.getBooleanExtra("is_coming_from_leaderboard", false));

        board.tabLayout.getTabAt(LeaderBoardFragment.TAB_TEAM).select();
        RecyclerView teams = team(main).recyclerView;
        waitFor("the teams", () -> teams.getChildCount() == 2);
        // Team totals add up the members' points: Blue Herons 145 + 102 = 247, average 123.5 shown
        // as 123; Green Otters 145 + 0 = 145, average 72.5 shown as 72, so the fraction is
        // dropped.
        assertEquals("Your team rank is 1\n1\nBH\nBlue Herons\n2 members\n247 pts \nAvg 123 pts \n2\nGO\nGreen Otters\n2 members\n145 pts \nAvg 72 pts \n", screenText(board.teamContainer));
        // Ana's own team is marked.
        assertEquals(Color.parseColor("#f8736e"), ((ColorDrawable) teams.getChildAt(0).getBackground()).getColor());
        // Only the signed-in user's team gets the colour; the other row stays white.
        assertEquals(Color.WHITE, ((ColorDrawable) teams.getChildAt(1).getBackground()).getColor());

        teams.getChildAt(1).performClick();
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        TeamDetailsFragment[] shown = new TeamDetailsFragment[1];
        waitFor("the team's members", () -> {
            // If several fragments matched, the last one would win, because forEach overwrites the
            // slot.
            main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TeamDetailsFragment && f.getView() != null)
                    .forEach(f -> shown[0] = (TeamDetailsFragment) f);
            return shown[0] != null;
        });
        ListView members = shown[0].getView().findViewById(R.id.lv_team_members);
        // Green Otters lists only its two members, each shown as a name followed by points.
        assertEquals(2, members.getCount());
        assertEquals("Cai Ong 145 pts", members.getItemAtPosition(0));
        assertEquals("Dee Ng 0 pts", members.getItemAtPosition(1));
    }

    @Test
    public void pullToRefreshReloadsOnTheTeamTab() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        LeaderBoardFragment board = open(main, 0);
        // Dee walks 10200 steps today: her team draws level with Ana's, and both are shown first.
        JsonObject steps = new JsonObject();
        steps.addProperty("user", 4);
        steps.addProperty("date", LocalDate.now().toString());
        // For Green Otters to reach 247 as asserted below, Dee's points must rise from 0 to 102
        // with these 10200 steps.
        steps.addProperty("steps", 10200);
        backend.table("steps").add(steps);
        team(main).onRefresh();
        // The refresh replaces the board fragment, so the wait needs a different instance than
        // board and a fresh team fragment inside it.
        waitFor("the new leaderboard", () -> dashboard(main) != board && dashboard(main) instanceof LeaderBoardFragment && team(main) != null);
        LeaderBoardFragment refreshed = (LeaderBoardFragment) dashboard(main);
        assertEquals(LeaderBoardFragment.TAB_TEAM, refreshed.tabLayout.getSelectedTabPosition());
        RecyclerView teams = team(main).recyclerView;
        waitFor("the teams", () -> teams.getChildCount() == 2);
        // With equal totals of 247, both teams share rank 1 and both averages show 123.
        assertEquals("Your team rank is 1\n1\nBH\nBlue Herons\n2 members\n247 pts \nAvg 123 pts \n1\nGO\nGreen Otters\n2 members\n247 pts \nAvg 123 pts \n", screenText(refreshed.teamContainer));
    }
}
