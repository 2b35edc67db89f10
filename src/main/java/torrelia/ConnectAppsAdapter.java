/*
 * Binds a list of ModelApps to rows that show a tracker icon and a check mark. Rows are striped,
 * and each row slides up the first time it appears. Taps go through the row's holder to the
 * OnTrackerSelected callback, which the constructor takes from the context, so the hosting context
 * must implement that interface.
 */
package torrelia;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

public class ConnectAppsAdapter extends RecyclerView.Adapter<ConnectAppsAdapter.AppsViewHolder> {

    public Context mContext;
    public OnTrackerSelected mTrackerSelected;
    public List<ModelApps> appsList;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    public int lastPosition = -1;

    public ConnectAppsAdapter(Context context, List<ModelApps> appsList) {
        this.mContext = context;
        this.appsList = appsList;
        // Throws ClassCastException here if the context does not implement OnTrackerSelected.
        mTrackerSelected = (OnTrackerSelected) context;
    }

    public interface OnTrackerSelected {
        void selectedTracker(int selectedTrackerId);
    }


    @Override
    @NonNull
    public AppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_connect_apps, parent, false);
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppsViewHolder appsViewHolder, int position) {

        ModelApps appsObject = appsList.get(position);

        // Stripes by position: even rows such as 0 and 2 get light grey, odd rows get white.
        if (position % 2 == 0) {
            appsViewHolder.linearParent.setBackgroundColor(Color.parseColor("#eaeaea"));
        } else {
            appsViewHolder.linearParent.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        appsViewHolder.ivTracker.setImageResource(appsObject.trackerIcon);
        appsViewHolder.ivCheckMark.setImageResource(appsObject.checkMarkIcon);

        // The icon is always set, but only selected entries show the check mark; GONE also removes
        // the space it takes.
        if (appsList.get(position).isSelected) {
            appsViewHolder.ivCheckMark.setVisibility(View.VISIBLE);
        } else {
            appsViewHolder.ivCheckMark.setVisibility(View.GONE);
        }

        animate(appsViewHolder.linearParent, position);
    }

    public void animate(@NonNull View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition){
            // Cancelling first stops any running animation before its start values are reset.
            viewToAnimate.animate().cancel();
            viewToAnimate.setTranslationY(100);
            viewToAnimate.setAlpha(0);
            // Each row fades in and rises 100 px over 300 ms after a delay of position × 100 ms,
            // so position 4 starts after 400 ms. Scrolling back to lower positions doesn't replay
            // this, because lastPosition only grows.
            viewToAnimate.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(position*100);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView ivCheckMark, ivTracker;
        public LinearLayout linearParent;

        public AppsViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCheckMark = itemView.findViewById(R.id.iv_check_mark);
            ivTracker = itemView.findViewById(R.id.iv_tracker);
            linearParent = itemView.findViewById(R.id.linearParent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and that value is passed on unchanged.
            mTrackerSelected.selectedTracker(getAdapterPosition());
        }
    }
}
