/*
 * Dialog that turns one team's members into text rows for a simple list. onCreateView reads the
 * arguments, fills the title and the list, and wires the close icon. memberRows picks the source
 * of the members: either a serialized list of weight-loss users, or a JSON array of members given
 * as a string or taken from TeamFragment.
 */
package leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.List;

import model.WeightlossLeaderboardModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the members of one team (argument team). The members come in the argument users: a JSON
 * array of the leaderboard's users, or, with isWeightlossTeamMember, the weight-loss
 * leaderboard's users; without it, TeamFragment.teamMembersArray holds them.
 */
public class TeamDetailsFragment extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_team_details, container, false);
        // A missing arguments bundle acts as an empty one: the title is blank and the members come
        // from TeamFragment.teamMembersArray.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tv_team_name)).setText(args.getString("team", ""));
        ListView membersList = view.findViewById(R.id.lv_team_members);
        membersList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, memberRows(args)));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @SuppressWarnings("unchecked")
    private List<String> memberRows(Bundle args) {
        List<String> rows = new ArrayList<>();
        // The weight-loss path returns early and never falls back to the JSON sources below.
        if (args.getBoolean("isWeightlossTeamMember", false)) {
            List<WeightlossLeaderboardModel.Team.User> users = (List<WeightlossLeaderboardModel.Team.User>) args.getSerializable("users");
            if (users != null) {
                for (WeightlossLeaderboardModel.Team.User user : users) {
                    // Rows show the user's rank and percentage lost; a null list gives no rows.
                    rows.add(getString(R.string.team_member_weightloss_row, user.getRank(), user.getPercentageLost()));
                }
            }
            return rows;
        }
        // Malformed text, or an element that is not an object, stops the loop; rows built before
        // the failure are still shown.
        try {
            String users = args.getString("users");
            // The users string takes precedence over the shared array; if both are absent the loop
            // adds nothing.
            JSONArray members = users != null ? new JSONArray(users) : TeamFragment.teamMembersArray;
            for (int i = 0; members != null && i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                // Missing fields give an empty name and 0 points.
                rows.add(getString(R.string.team_member_row, member.optString("name"), member.optInt("total_points")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }
}
