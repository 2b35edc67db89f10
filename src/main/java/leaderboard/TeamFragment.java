/*
 * Shows the team leaderboard in a pull-to-refresh list built from the JSON response held by the
 * parent LeaderBoardFragment. When the view is created, updateUI parses the "teams" object into
 * TeamObjectItem rows ordered by rank and builds the rank text for the team saved under the "team"
 * preference. openTeamDetails sorts a team's members into the static teamMembersArray, then adds a
 * TeamDetailsFragment carrying the team name. A swipe asks the host activity, through the drawer
 * callback, to reselect the leaderboard team tab, or stops the spinner when offline.
 */
package leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import application.MyApplication;

import com.evvario.ihp.R;

import fragment.LocalNavigationDrawerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SharedDatabase;

/**
 * Purpose - This fragment is base fragment for team leaderboard
 */
public class TeamFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    /**
     * Rows in display order; updateUI clears and refills this same list, then hands it to the
     * adapter it creates.
     */
    public List<TeamObjectItem> teamObjectList = new ArrayList<>();
    public TeamLeaderBoardAdapter adapter;

    /**
     * teamInfo stays null until updateUI finds a key in the response matching teamName, ignoring
     * case.
     */
    public String teamInfo, teamName;

    public SwipeRefreshLayout swipeRefreshLayout;
    public Context mContext;
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks navigationCallback;

    // Sorted member list to show when team details are clicked
    public static JSONArray teamMembersArray;

    public static TeamFragment newInstance() {
        return new TeamFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host activity must implement LocalNavigationDrawerCallbacks, otherwise this cast
        // throws ClassCastException when the fragment attaches.
        navigationCallback = (LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team, container, false);
        recyclerView = view.findViewById(R.id.rv_team_leaderboard);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty adapter so the list is valid before data is parsed; updateUI
        // replaces this adapter.
        adapter = new TeamLeaderBoardAdapter(mContext, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        SharedDatabase preferences = SharedDatabase.getInstance(mContext);
        // Read before updateUI so the current team can be recognised while the response is parsed.
        teamName = preferences.getPreferenceValue("team", "");

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Data comes only from the parent LeaderBoardFragment; with no parent the list stays
        // empty, and a parent of another type makes this cast throw.
        LeaderBoardFragment fragment = (LeaderBoardFragment) this.getParentFragment();
        if (fragment != null)
            updateUI(fragment.getJsonResponse());

        // The lambda receives the clicked row's adapter position, which openTeamDetails uses as an
        // index into teamObjectList.
        adapter.setOnTeamClickedListener(position -> openTeamDetails(position));

        return view;
    }

    /**
     * This method opens the details of the clicked team
     * @param position: adapter position
     */
    private void openTeamDetails(int position) {
        // position must be a valid index into teamObjectList, the list the adapter shows after
        // updateUI.
        String team = teamObjectList.get(position).getTeamName();
        teamMembersArray = teamObjectList.get(position).getMembersDetails();
        // Members are sorted before they are shown
        if (teamMembersArray.length()>0)
          createUsersList(teamMembersArray);

        // Only the team name goes into the arguments; the members are left in the static
        // teamMembersArray set above.
        Bundle args = new Bundle();
        args.putString("team", team);
        Fragment usersFragment = new TeamDetailsFragment();
        usersFragment.setArguments(args);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Added with no container id, and with the new fragment's tag, which is null before it has
        // been added.
        ft.add(usersFragment, usersFragment.getTag());
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // at the cost of the transaction being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * This method converts jsonarray(team members) to list to sort them based on points and name [if point equal]
     * @param usersList : userlist of team members
     */
    private void createUsersList(JSONArray usersList) {
        List<JSONObject> allUserList = new ArrayList<>();
        for (int i = 0; i < usersList.length(); i++) {
            try {
                // A member that is not a JSON object is printed and skipped, so the list can be
                // shorter than the array.
                allUserList.add(usersList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sortUsersList(allUserList);
    }

    /**
     * This methods sorts the userlist based on points and names respectively
     * @param allUserList :userlist of team members
     */
    private void sortUsersList(List<JSONObject> allUserList) {
        // Orders by points descending, then by lower-cased name ascending; e.g. bob 50, Ann 80,
        // alice 50 sorts to Ann, alice, bob.
        Collections.sort(allUserList, new Comparator<JSONObject>() {
            public Integer points1;
            public Integer points2;
            public String name1, name2;

            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                try {
                    points1 = o1.getInt("total_points");
                    points2 = o2.getInt("total_points");
                    name1 = o1.getString("name").toLowerCase();
                    name2 = o2.getString("name").toLowerCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // intValue() compares the numbers; == on two Integer objects would compare
                // references and fail for values outside the small cached range.
                if (points1.intValue() == points2.intValue())
                    return name1.compareTo(name2);
                else
                    return points2.compareTo(points1);
            }
        });
        // The list is sorted in place, then copied into a fresh teamMembersArray.
        prepareTeamMembersArray(allUserList);
    }

    /**
     * This method prepares the sorted userlist to show to user
     * @param allUserList: teamMembersList
     */
    private void prepareTeamMembersArray(List<JSONObject> allUserList) {
        // Replaces the static array, dropping the unsorted reference set in openTeamDetails. Each
        // entry keeps only four fields; if one is missing, the JSONException stops filling that
        // entry but the partial object is still added.
        teamMembersArray = new JSONArray();
        for (JSONObject user : allUserList) {
            JSONObject userObject = new JSONObject();
            try {
                userObject.put("total_points", user.getInt("total_points"));
                userObject.put("publicly_visible", user.getBoolean("publicly_visible"));
                userObject.put("profile_pic_url", user.getString("profile_pic_url"));
                userObject.put("name", user.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            teamMembersArray.put(userObject);
        }
    }

    private void updateUI(String jsonResponse) {
        try {
            // Stops the spinner first so it also ends when parsing fails below.
            swipeRefreshLayout.setRefreshing(false);
            teamObjectList.clear();
            JSONObject response = new JSONObject(jsonResponse);
            JSONObject teams = response.getJSONObject("teams");

            Iterator<String> iter = teams.keys();
            // TreeMap orders the teams by rank, lowest first. Teams with the same rank share one
            // key and keep the order they were read in.
            Map<Integer, List<TeamObjectItem>> teamsMap = new TreeMap();
            if (teams.length() > 0) {
                // Bounded by teams.length() and advancing the key iterator once per pass, so each
                // key is visited once.
                for (int i = 0, size = teams.length(); i < size; i++) {
                    String key = iter.next();
                    JSONObject value = teams.getJSONObject(key);
                    Integer teamRank = value.getInt("rank");
                    Integer totalTeamPoints = value.getInt("total_points");
                    // optInt yields 0 when avg_points is absent, while the other fields use get*
                    // and throw; the outer catch then swallows the error, leaving the list partly
                    // filled and the adapter unchanged.
                    Integer avgPointsPerMember = value.optInt("avg_points");
                    JSONArray membersList = value.getJSONArray("users");
                    int noOfMembers = value.getInt("members_count");

                    TeamObjectItem object = new TeamObjectItem(key, noOfMembers, avgPointsPerMember, totalTeamPoints, teamRank, membersList);
                    if (!teamsMap.containsKey(teamRank))
                        teamsMap.put(teamRank, new ArrayList<>());
                    teamsMap.get(teamRank).add(object);

                    //Find out the team rank of current team
                    if (key.equalsIgnoreCase(teamName)) {
                        int currentTeamRank = value.optInt("rank");
                        teamInfo = mContext.getResources().getString(R.string.your_team_rank, currentTeamRank);
                    }
                }

            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.team_list_empty), Toast.LENGTH_SHORT).show();
            }

            // Flattens the rank buckets into display order; e.g. teams A, B, C read with ranks 2,
            // 1, 2 come out as B, A, C.
            for (Map.Entry<Integer, List<TeamObjectItem>> entry : teamsMap.entrySet()) {
                teamObjectList.addAll(entry.getValue());
            }

            // The new adapter wraps teamObjectList itself rather than a copy.
            adapter = new TeamLeaderBoardAdapter(mContext, teamObjectList);
            recyclerView.setAdapter(adapter);
            swipeRefreshLayout.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This methods returns team rank information
     * @return : teamrank information
     */
    public String getTeamInfo() {
        // Returns null until updateUI has found the saved team among the keys.
        return teamInfo;
    }

    /**
     * This method is called when user performs a swipe refresh
     */
    @Override
    public void onRefresh() {
        // The reload is delegated to the host by reselecting POSITION_LEADERBOARD with TAB_TEAM;
        // the spinner is left running here.
        if (MyApplication.isInternetConnected()) {
            navigationCallback.onNavigationDrawerItemSelected(LocalNavigationDrawerFragment.POSITION_LEADERBOARD, LeaderBoardFragment.TAB_TEAM, "");
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            // No reload follows when offline, so the spinner has to be stopped by hand.
            swipeRefreshLayout.setRefreshing(false);
        }

    }
}
