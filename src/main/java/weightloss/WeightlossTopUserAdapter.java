package weightloss;

import android.content.Context;

import androidx.annotation.NonNull;

import model.LeaderBoardModel;

/**
 * The top users by points. Rows bind as in WeightlossUserAdapterByPoints; a tap on another user's
 * private profile is handed to the listener.
 */
public class WeightlossTopUserAdapter extends WeightlossUserAdapterByPoints {

    public OnProfilePrivateListener onProfilePrivateListener;

    public WeightlossTopUserAdapter(@NonNull Context context, OnProfilePrivateListener onProfilePrivateListener, LeaderBoardModel model) {
        super(context, model);
        this.onProfilePrivateListener = onProfilePrivateListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        LeaderBoardModel.User user = leaderBoardModel.getUsers().get(position);
        if (!user.getPubliclyVisible() && !String.valueOf(user.getEmail()).equals(userEmail))
            holder.linearLayout.setOnClickListener(v -> onProfilePrivateListener.onProfilePrivate());
    }

    public interface OnProfilePrivateListener {
        void onProfilePrivate();
    }
}
