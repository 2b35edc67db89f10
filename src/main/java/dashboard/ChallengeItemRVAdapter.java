/*
 * Binds challenge rows inside a nested list. Each row shows the name, an icon loaded with Glide,
 * and start and end times turned from ISO 8601 text into a localized display string. Rows whose
 * name contains one of three "no challenges" string resources act as placeholders: they are shown
 * grayed without time labels and ignore taps. A tap on any other row opens
 * ChallengeDetailsActivity with the challenge's fields as intent extras.
 */
package dashboard;

import activity.ChallengeDetailsActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.ChallengesListModel;


import utilities.CalendarUtility;

public class ChallengeItemRVAdapter extends RecyclerView.Adapter<ChallengeItemRVAdapter.ItemViewHolder> {

    public List<ChallengesListModel.Challenge> challenges;
    public Context context;

    public ChallengeItemRVAdapter(Context context,
                                  List<ChallengesListModel.Challenge> challengeList) {
        this.context = context;
        challenges = challengeList;
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {

        String challengeName = challenges.get(position).getName();

        holder.tvChallengeName.setText(challengeName);

        String startTime = challenges.get(position).getStartTime();
        String endTime = challenges.get(position).getEndTime();

        // The time is parsed to a Date, written back as a UTC string, and converted by
        // CalendarUtility to local time. getTimeStamp then parses it into epoch milliseconds for
        // DateUtils. For this to work, getLocalDateTimeFromUTC must return text in getTimeStamp's
        // yyyy/MM/dd HH:mm a pattern.
        if (!TextUtils.isEmpty(startTime)) {

            // The date is written in UTC, as the literal 'Z' says.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateStr = format.format(CalendarUtility.convertISO8601ToDate(startTime));

            dateStr = CalendarUtility.getLocalDateTimeFromUTC(dateStr);

            holder.tvStart.setText(Html.fromHtml(DateUtils.getDate(getTimeStamp(dateStr))));
        }

        // The end time goes through the same conversion as the start time.
        if (!TextUtils.isEmpty(endTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateStr = format.format(CalendarUtility.convertISO8601ToDate(endTime));
            dateStr = CalendarUtility.getLocalDateTimeFromUTC(dateStr);

            holder.tvEnd.setText(Html.fromHtml(DateUtils.getDate(getTimeStamp(dateStr))));
        }

        // The URL is the app's image base URL with the icon path appended, and ic_challenge shows
        // both while loading and when the load fails.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions()
                        .error(R.drawable.ic_challenge)
                        .placeholder(R.drawable.ic_challenge))
                .load(MyApplication.getInstance().getImgBaseUrl() + challenges.get(position).getIcon())
                .into(holder.ivChallenge);

        // Placeholders are detected by substring, so a real challenge name containing one of these
        // texts is styled the same way.
        if (challengeName.contains(context.getString(R.string.no_upcoming_challenge))
                || challengeName.contains(context.getString(R.string.no_ongoing_challenges))
                || challengeName.contains(context.getString(R.string.no_completed_challenges))) {
            holder.cv_parent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.tvChallengeName.setTextColor(Color.GRAY);
            holder.tvStartLabel.setVisibility(View.INVISIBLE);
            holder.tvEndLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.tvChallengeName.setTextColor(Color.BLACK);
            holder.fl_parent.setVisibility(View.VISIBLE);
            holder.tvStartLabel.setVisibility(View.VISIBLE);
            holder.tvEndLabel.setVisibility(View.VISIBLE);
        }

        // The listener keeps the position from this bind and reads the name again at tap time.
        holder.itemView.setOnClickListener(v -> {

            boolean isUpcomingPlaceholder = challenges.get(position).getName().contains(context.getString(R.string.no_upcoming_challenge));
            boolean isOngoingPlaceholder = challenges.get(position).getName().contains(context.getString(R.string.no_ongoing_challenges));
            boolean isCompletedPlaceholder = challenges.get(position).getName().contains(context.getString(R.string.no_completed_challenges));

            // Only a row that matches none of the three placeholders reaches the intent; the
            // ongoing placeholder ends in the empty branch.
            if (!isUpcomingPlaceholder && !isCompletedPlaceholder) {

                if (isOngoingPlaceholder) {

                } else {

                    Intent intent = new Intent(context, ChallengeDetailsActivity.class);
                    intent.putExtra("challenge_status", challenges.get(position).getStatus());
                    intent.putExtra("challenge_name", challenges.get(position).getName());
                    intent.putExtra("challenge_start_time", challenges.get(position).getStartTime());
                    intent.putExtra("challenge_end_time", challenges.get(position).getEndTime());
                    intent.putExtra("challenge_desc", challenges.get(position).getDescription());
                    intent.putExtra("challenge_rules", challenges.get(position).getRules());
                    // The display image gets the base URL prepended, while the org logo is passed
                    // as stored.
                    intent.putExtra("challenge_image", MyApplication.getInstance().getImgBaseUrl() + challenges.get(position).getDisplayImgUrl());
                    intent.putExtra("challenge_org_logo", challenges.get(position).getOrgLogo());
                    context.startActivity(intent);
                }
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge_list, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvStart;
        public TextView tvEnd;
        public TextView tvChallengeName, tvChallengeDesc;
        public ImageView ivChallenge;
        public CardView cv_parent;
        public FrameLayout fl_parent;

        public TextView tvStartLabel,tvEndLabel;

        /**
         * Caches the row's views once per inflated row, so binding does no lookups.
         */
        public ItemViewHolder(View view) {
            super(view);
            tvChallengeName = view.findViewById(R.id.tvChallengeName);
            tvChallengeDesc = view.findViewById(R.id.tvChallengeDesc);
            tvStart = view.findViewById(R.id.tvStart);
            tvEnd = view.findViewById(R.id.tvEnd);
            ivChallenge = view.findViewById(R.id.ivChallenge);
            cv_parent = view.findViewById(R.id.cv_parent);
            fl_parent = view.findViewById(R.id.fl_parent);

            tvStartLabel = view.findViewById(R.id.tvStartLabel);
            tvEndLabel = view.findViewById(R.id.tvEndLabel);
        }
    }

    /**
     * Parses text made of a four-digit year, month and day separated by slashes, then a 24-hour
     * time and an AM/PM marker in the default locale. It returns milliseconds since the epoch. On
     * ParseException the stack trace is printed and date stays null.
     */
    private long getTimeStamp(String datetime) {

        Date date = null;
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm a", Locale.getDefault());

        try {
            date = formatter.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
