/*
 * Shows team rows by points from TeamObjectItem data. Its nested TeamViewHolder and the
 * weightloss_team_item layout are also used by the percentage team adapter, so changes to either
 * affect both. A tap reports only the position.
 */
package weightloss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

import leaderboard.TeamObjectItem;

/**
 * The team ranking by points, in the order given. A tap opens the team's members through
 * NonWeightlossUserClicked.
 */
public class WeightlossTeamListAdapterByPoint extends RecyclerView.Adapter<WeightlossTeamListAdapterByPoint.TeamViewHolder> {

    public Context mContext;
    public List<TeamObjectItem> teams;
    public NonWeightlossUserClicked nonWeightlossUserClicked;

    public WeightlossTeamListAdapterByPoint(Context context, List<TeamObjectItem> teams, NonWeightlossUserClicked nonWeightlossUserClicked) {
        mContext = context;
        this.teams = teams;
        this.nonWeightlossUserClicked = nonWeightlossUserClicked;
    }

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamViewHolder(LayoutInflater.from(mContext).inflate(R.layout.weightloss_team_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
        TeamObjectItem team = teams.get(position);
        // The rank comes from the item, not the position, so the shown rank does not depend on the
        // list order.
        holder.tvTeamRank.setText(String.valueOf(team.getTeamRank()));
        holder.tvTeamName.setText(team.getTeamName());
        holder.tvTeamMembers.setText(mContext.getResources().getQuantityString(R.plurals.weightloss_members, team.getNoOfMembers(), team.getNoOfMembers()));
        holder.tvTeamValue.setText(mContext.getString(R.string.weightloss_points, team.getTotalPoints()));
        // Only the position is passed, so the receiver must look the team up in its own copy of
        // the list.
        holder.itemView.setOnClickListener(v -> nonWeightlossUserClicked.passItemPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // There is no null check, so teams must not be null.
        return teams.size();
    }

    public interface NonWeightlossUserClicked {
        void passItemPosition(int position);
    }

    /**
     * Looks the four text views up once per holder. The ids must exist in weightloss_team_item.
     */
    public static class TeamViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTeamRank, tvTeamName, tvTeamMembers, tvTeamValue;

        public TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTeamRank = itemView.findViewById(R.id.tvTeamRank);
            tvTeamName = itemView.findViewById(R.id.tvTeamName);
            tvTeamMembers = itemView.findViewById(R.id.tvTeamMembers);
            tvTeamValue = itemView.findViewById(R.id.tvTeamValue);
        }
    }
}
