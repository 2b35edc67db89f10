/*
 * Binds a leaderboard model's users into rows ranked by total points. Each row shows the user's
 * name, first team, points, numeric rank and a profile picture loaded with Glide from the app's
 * image base URL plus the user's path. The row for the signed-in user, matched by the email saved
 * in preferences, shows the "you" string in bold with a thick yellow border. Tapping a row opens
 * ProfileActivity for public profiles and for the user's own, and shows an alert for any other.
 */
package weightloss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import welmelin.ProfileActivity;

import model.LeaderBoardModel;

import utils.SharedDatabase;

public class WeightlossUserAdapterByPoints extends RecyclerView.Adapter<WeightlossUserAdapterByPoints.ViewHolder> {

    public Context mContext;
    public String userEmail;
    public LeaderBoardModel leaderBoardModel;

    public WeightlossUserAdapterByPoints(@NonNull Context context, LeaderBoardModel model) {
        this.mContext = context;
        leaderBoardModel = model;
        // The email is read once at construction, so a later change in preferences shows only in a
        // new adapter.
        userEmail = SharedDatabase.getInstance(mContext).getPreferenceValue("email", "");
    }

    @Override
    public int getItemCount() {
        return leaderBoardModel.getUsers().size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LeaderBoardModel.User user = leaderBoardModel.getUsers().get(position);


        // String.valueOf turns a null email into "null", so equals cannot throw here.
        if (userEmail.equals(String.valueOf(leaderBoardModel.getUsers().get(position).getEmail()))) {
            // Both branches set the text, typeface and border, so a recycled holder never keeps
            // the "you" styling of an earlier row.
            holder.tvName.setText(mContext.getResources().getString(R.string.you));
            holder.tvName.setTypeface(null, Typeface.BOLD);
            holder.ivUserProfilePic.setBorderColor(Color.parseColor("#FFEB5E"));
            holder.ivUserProfilePic.setBorderWidth(10);
        } else {
            holder.tvName.setText(user.getName());
            holder.tvName.setTypeface(null, Typeface.NORMAL);
            holder.ivUserProfilePic.setBorderColor(Color.parseColor("#ffffff"));
            holder.ivUserProfilePic.setBorderWidth(2);
        }

        // Only the first team is shown; a single space overwrites any text left on a recycled
        // holder.
        if (leaderBoardModel.getUsers().get(position).getTeams().size() > 0) {
            holder.tvTeamName.setText(leaderBoardModel.getUsers().get(position).getTeams().get(0));
        } else {
            holder.tvTeamName.setText(" ");
        }

        // Points go into the view named tvPercentageLost; the rank icon is hidden and the numeric
        // rank shown in its place.
        holder.tvPercentageLost.setText(String.valueOf(user.getTotalPoints()));
        holder.ivRank.setVisibility(View.GONE);
        holder.tvRank.setText(String.valueOf(user.getRank()));
        holder.tvRank.setVisibility(View.VISIBLE);

        if (mContext != null) {
            Glide.with(mContext)
                    .load(MyApplication.getInstance().getImgBaseUrl() + user.getProfilePicUrl())
                    .apply(new RequestOptions()
                            .error(R.drawable.icon))
                    .into(holder.ivUserProfilePic);
        }

        // The listener is set again on each bind and captures this position's user, so recycled
        // rows open the right profile.
        holder.linearLayout.setOnClickListener(v -> {
            // The user's own profile opens even when it is not public. The alert path casts
            // mContext to Activity, so the adapter must be built with an Activity context.
            if (user.getPubliclyVisible() || userEmail.equals(user.getEmail())) {
                Intent i = new Intent(mContext, ProfileActivity.class);
                i.putExtra("pk", user.getPk());
                i.putExtra("rank", user.getRank());
                i.putExtra("email", user.getEmail());
                i.putExtra("is_coming_from_leaderboard", true);
                mContext.startActivity(i);
            } else
                MyApplication.getInstance().showAlerter((Activity) mContext, android.R.color.holo_purple, mContext.getResources().getString(R.string.label_message), mContext.getResources().getString(R.string.message_profile_not_public));


        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's context, not the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.weightloss_leaderboard_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once, when the holder is created; the clickable area is the view
     * with id itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvTeamName, tvRank, tvPercentageLost;
        public CircleImageView ivUserProfilePic;
        public ImageView ivRank;
        public LinearLayout linearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTeamName = itemView.findViewById(R.id.tvTeamName);
            tvRank = itemView.findViewById(R.id.tvRank);
            tvPercentageLost = itemView.findViewById(R.id.tvPercentageLost);
            ivRank = itemView.findViewById(R.id.ivRank);
            ivUserProfilePic = itemView.findViewById(R.id.ivUserProfilePic);
            linearLayout = itemView.findViewById(R.id.itemView);

        }
    }
}
