/*
 * Binds each TeamObjectItem to a card showing rank, team name, an upper-cased acronym icon, total
 * points, underlined member count and average points. The card of the team saved under the "team"
 * preference gets a highlight background with white text, and all others a white background with
 * grey text. A click passes the row's current adapter position to the OnTeamClickedListener, so
 * setOnTeamClickedListener must be called before any row is clicked.
 */
package leaderboard;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

import utilities.StringUtility;

import utils.SharedDatabase;

/**
 * Purpose - Provide data to layouts
 */
public class TeamLeaderBoardAdapter extends RecyclerView.Adapter<TeamLeaderBoardAdapter.TeamHolder>{
    
    public Context mContext;
    public List<TeamObjectItem> mTeamsList;
    public OnTeamClickedListener onTeamClickedListener;

    public TeamLeaderBoardAdapter(Context context, List<TeamObjectItem> teamsList) {
        this.mContext = context;
        // The list is kept by reference, not copied, so the caller's changes appear after a notify
        // or rebind.
        this.mTeamsList = teamsList;
    }

    @NonNull
    @Override
    public TeamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_leaderboard_team, parent, false);
        return new TeamHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TeamHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position parameter.
        int pos = holder.getAdapterPosition();
        TeamObjectItem item = mTeamsList.get(pos);
        String teamName = item.getTeamName();
        // The saved team is read on every bind, so a changed preference shows on the next rebind.
        String currentTeam = SharedDatabase.getInstance(mContext).getPreferenceValue("team", "");
        // Both branches set every colour because holders are recycled; setting only the highlight
        // would leave it on rows reused for other teams.
        if (teamName.equalsIgnoreCase(currentTeam)) {
            holder.cardView.setBackgroundColor(Color.parseColor("#f8736e"));
            holder.tvAvgPoints.setTextColor(Color.WHITE);
            holder.tvTotalPoints.setTextColor(Color.WHITE);
            holder.tvHeader.setTextColor(Color.WHITE);
            holder.tvTotalMembers.setTextColor(Color.WHITE);
        }else{
            holder.cardView.setBackgroundColor(Color.WHITE);
            holder.tvAvgPoints.setTextColor(Color.parseColor("#8d8d8d"));
            holder.tvTotalPoints.setTextColor(Color.parseColor("#8d8d8d"));
            holder.tvHeader.setTextColor(Color.parseColor("#232323"));
            holder.tvTotalMembers.setTextColor(Color.parseColor("#8d8d8d"));
        }

        // E.g. 120 total points gives "120 " followed by the pts string and a trailing space.
        holder.tvTotalPoints.setText(String.format ("%s %s ", String.valueOf(item.getTotalPoints()), mContext.getResources().getString(R.string.pts)));
        String membersTxt = item.getNoOfMembers()+ " "+ mContext.getResources().getString(R.string.label_members);
        SpannableString ss = new SpannableString(membersTxt);
        // The underline spans the whole text, both the number and the label.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        holder.tvTotalMembers.setText(ss);
        String avgPoints = mContext.getResources().getString(R.string.label_avg)+" "+ item.getAvgPoints()+ " "+ mContext.getResources().getString(R.string.pts)+ " ";
        holder.tvAvgPoints.setText(avgPoints);
        String teamNameString = item.getTeamName();
        holder.tvHeader.setText(teamNameString);

        holder.tvTeamRank.setText(String.valueOf(item.getTeamRank()));
        // A null or empty name gets a blank icon instead of an acronym.
        if(StringUtility.isNotNullOrEmpty(teamNameString)) {
            String teamLogo = new StringUtility().getAcronymFromString(teamNameString).toUpperCase();
            holder.tvTeamIcon.setText(teamLogo);
        } else {
            holder.tvTeamIcon.setText("");
        }

        // The position is read when the click happens, not captured at bind time, so it stays
        // correct after rows move.
        holder.cardView.setOnClickListener(v -> {
            onTeamClickedListener.onTeamClicked(holder.getAdapterPosition());
        });

    }

    @Override
    public int getItemCount() {
        return mTeamsList.size();
    }


    /**
     * Looks up the card's views once per holder so binding does not repeat findViewById.
     */
    public static class TeamHolder extends RecyclerView.ViewHolder {

        public TextView tvTotalPoints;
        public TextView tvAvgPoints;
        public TextView tvTotalMembers;
        public TextView tvHeader;
        public TextView tvTeamRank;
        public TextView tvTeamIcon;
        public CardView cardView;

        public TeamHolder(View itemView) {
            super(itemView);
            tvTotalMembers = itemView.findViewById(R.id.total_member);
            tvAvgPoints = itemView.findViewById(R.id.avg_points);
            tvHeader = itemView.findViewById(R.id.lblListHeader);
            tvTotalPoints = itemView.findViewById(R.id.total_points);
            tvTeamRank = itemView.findViewById(R.id.tv_team_rank);
            tvTeamIcon = itemView.findViewById(R.id.tv_team_icon);
            cardView = itemView.findViewById(R.id.rl_container);

            // The selected state is what a TextView needs for marquee scrolling when its layout
            // sets that ellipsize mode.
            tvTotalMembers.setSelected(true);
            tvAvgPoints.setSelected(true);
            tvHeader.setSelected(true);
            tvTotalPoints.setSelected(true);
        }
    }

    public void setOnTeamClickedListener(OnTeamClickedListener onTeamClickedListener) {
        this.onTeamClickedListener = onTeamClickedListener;
    }

    /**
     * Receives the adapter position of the clicked card; TeamFragment uses it as an index into its
     * own list.
     */
    public interface OnTeamClickedListener{
        void onTeamClicked(int pos );
    }

}
