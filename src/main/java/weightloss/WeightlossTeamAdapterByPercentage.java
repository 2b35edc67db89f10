/*
 * Shows team rows by average percentage lost, reusing the points adapter's TeamViewHolder and the
 * weightloss_team_item layout. The rank shown comes from the position, so the list must already be
 * sorted. A tap reports the clicked position together with the whole list.
 */
package weightloss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

import model.WeightlossLeaderboardModel;

/**
 * The team weight-loss ranking, in the order given; each row shows the members' average
 * percentage lost. A tap opens the team's members through WeightlossUserClicked.
 */
public class WeightlossTeamAdapterByPercentage extends RecyclerView.Adapter<WeightlossTeamListAdapterByPoint.TeamViewHolder> {

    public Context mContext;
    public List<WeightlossLeaderboardModel.Team> teams;
    public WeightlossUserClicked weightlossUserClicked;

    public WeightlossTeamAdapterByPercentage(Context context, List<WeightlossLeaderboardModel.Team> teams, WeightlossUserClicked weightlossUserClicked) {
        mContext = context;
        this.teams = teams;
        this.weightlossUserClicked = weightlossUserClicked;
    }

    /**
     * The mean of the members' percentages lost; members without one count as 0.
     */
    public static double averagePercentageLost(WeightlossLeaderboardModel.Team team) {
        // A team with no users averages 0, which avoids dividing by zero.
        if (team.getUsers() == null || team.getUsers().isEmpty()) return 0;
        double sum = 0;
        for (WeightlossLeaderboardModel.User user : team.getUsers())
            sum += user.getPercentageLost() == null ? 0 : user.getPercentageLost();
        // Members with percentages 4.0, null and 2.0 give (4 + 0 + 2) / 3 = 2.0.
        return sum / team.getUsers().size();
    }

    @NonNull
    @Override
    public WeightlossTeamListAdapterByPoint.TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeightlossTeamListAdapterByPoint.TeamViewHolder(LayoutInflater.from(mContext).inflate(R.layout.weightloss_team_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WeightlossTeamListAdapterByPoint.TeamViewHolder holder, int position) {
        WeightlossLeaderboardModel.Team team = teams.get(position);
        int members = team.getUsers() == null ? 0 : team.getUsers().size();
        holder.tvTeamRank.setText(String.valueOf(position + 1));
        holder.tvTeamName.setText(team.getName());
        // members is passed twice: once to choose the plural form and once as the number to
        // format.
        holder.tvTeamMembers.setText(mContext.getResources().getQuantityString(R.plurals.weightloss_members, members, members));
        holder.tvTeamValue.setText(mContext.getString(R.string.weightloss_avg_percentage_lost, averagePercentageLost(team)));
        // The position is read at click time. It can be -1 (RecyclerView.NO_POSITION) if the row
        // is no longer bound.
        holder.itemView.setOnClickListener(v -> weightlossUserClicked.passItemPosition(holder.getAdapterPosition(), teams));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return teams == null ? 0 : teams.size();
    }

    public interface WeightlossUserClicked {
        void passItemPosition(int position, List<WeightlossLeaderboardModel.Team> teams);
    }
}
