/*
 * Binds individual rows from WeightlossLeaderboardModel users into the points adapter's ViewHolder
 * and layout. It highlights the signed-in user by comparing email addresses. A tap opens
 * ProfileActivity for public profiles or for the user's own row; any other tap shows an alert.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import java.util.List;
import java.util.Locale;

import model.WeightlossLeaderboardModel;

import utils.SharedDatabase;

import welmelin.ProfileActivity;

/**
 * The individual weight-loss ranking by percentage of weight lost, in the order given.
 */
public class WeightlossUserAdapterByPercentage extends RecyclerView.Adapter<WeightlossUserAdapterByPoints.ViewHolder> {

    public Context mContext;
    public List<WeightlossLeaderboardModel.User> users;
    public String userEmail;

    public WeightlossUserAdapterByPercentage(@NonNull Context context, List<WeightlossLeaderboardModel.User> users) {
        mContext = context;
        this.users = users;
        // The email is read once, with "" as the default. A change after construction is not seen
        // until the adapter is rebuilt.
        userEmail = SharedDatabase.getInstance(mContext).getPreferenceValue("email", "");
    }

    @NonNull
    @Override
    public WeightlossUserAdapterByPoints.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeightlossUserAdapterByPoints.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.weightloss_leaderboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WeightlossUserAdapterByPoints.ViewHolder holder, int position) {
        WeightlossLeaderboardModel.User user = users.get(position);
        // String.valueOf turns a null email into the text "null", so equals never gets null.
        boolean isMe = userEmail.equals(String.valueOf(user.getEmail()));
        holder.tvName.setText(isMe ? mContext.getString(R.string.you) : user.getName());
        holder.tvName.setTypeface(null, isMe ? Typeface.BOLD : Typeface.NORMAL);
        // A thicker yellow border marks the user's own row and a thin white one marks the others.
        // Both are set on every bind because holders are recycled.
        holder.ivUserProfilePic.setBorderColor(Color.parseColor(isMe ? "#FFEB5E" : "#ffffff"));
        holder.ivUserProfilePic.setBorderWidth(isMe ? 10 : 2);
        holder.tvTeamName.setText(" ");
        Double percentageLost = user.getPercentageLost();
        // %% prints a literal percent sign. 3.456 shows as "3.5 %", and a null value as "0.0 %".
        holder.tvPercentageLost.setText(String.format(Locale.ENGLISH, "%.1f %%", percentageLost == null ? 0.0 : percentageLost));
        // Hides the rank image and shows the rank number instead. Both are set each time because a
        // recycled holder may carry the other state.
        holder.ivRank.setVisibility(View.GONE);
        holder.tvRank.setText(String.valueOf(user.getRank()));
        holder.tvRank.setVisibility(View.VISIBLE);
        // The image address is the app's base address plus the user's relative path. On error the
        // app icon is shown.
        Glide.with(mContext)
                .load(MyApplication.getInstance().getImgBaseUrl() + user.getProfilePicUrl())
                .apply(new RequestOptions().error(R.drawable.icon))
                .into(holder.ivUserProfilePic);
        // The user's own row always opens. A private profile of another user only shows an alert,
        // which casts mContext to Activity.
        holder.linearLayout.setOnClickListener(v -> {
            if (user.getPubliclyVisible() || isMe) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("pk", user.getPk());
                intent.putExtra("rank", user.getRank());
                intent.putExtra("email", user.getEmail());
                intent.putExtra("is_coming_from_leaderboard", true);
                mContext.startActivity(intent);
            } else
                MyApplication.getInstance().showAlerter((Activity) mContext, android.R.color.holo_purple, mContext.getString(R.string.label_message), mContext.getString(R.string.message_profile_not_public));
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return users == null ? 0 : users.size();
    }
}
