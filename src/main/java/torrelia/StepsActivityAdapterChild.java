/*
 * Binds one icon per tracker from either the activity list or the steps list, as
 * isActivityTrackerType chooses. A tap is passed back as a position plus that same flag, so the
 * listener knows which list the position indexes. Both lists are kept by reference, so when the
 * owner changes a tracker's selected or connected flag, this adapter must be notified before the
 * icon changes.
 */
package torrelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

/**
 * The horizontal row of tracker icons inside one StepsActivityAdapterParent row. A selected or
 * connected tracker shows its enabled icon, the others their disabled icon.
 */
public class StepsActivityAdapterChild extends RecyclerView.Adapter<StepsActivityAdapterChild.TrackerViewHolder> {

    public OnTrackerSelected onTrackerSelected;
    public List<ActivityTracker> listOfActivityTrackers;
    /**
     * Read only when isActivityTrackerType is false; the unused list may be null, and a null list
     * counts as zero rows.
     */
    public List<StepsTracker> listOfStepsTracker;
    public boolean isActivityTrackerType;
    /**
     * False when the list was built from a saved connection rather than from a tap.
     */
    public boolean isFromOnClick;
    public Context context;

    public StepsActivityAdapterChild(OnTrackerSelected onTrackerSelected, List<ActivityTracker> listOfActivityTrackers, List<StepsTracker> listOfStepsTracker,
                                     boolean isActivityTrackerType, boolean isFromOnClick, Context context) {
        this.onTrackerSelected = onTrackerSelected;
        this.listOfActivityTrackers = listOfActivityTrackers;
        this.listOfStepsTracker = listOfStepsTracker;
        this.isActivityTrackerType = isActivityTrackerType;
        this.isFromOnClick = isFromOnClick;
        this.context = context;
    }

    @NonNull
    @Override
    public TrackerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrackerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_steps_activity_tracker_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrackerViewHolder holder, int position) {
        boolean highlighted;
        int image;
        if (isActivityTrackerType) {
            ActivityTracker tracker = listOfActivityTrackers.get(position);
            // Either flag lights the icon: for example, selected false with connected true still
            // shows imageEnabled.
            highlighted = tracker.selected || tracker.connected;
            image = highlighted ? tracker.imageEnabled : tracker.imageDisabled;
        } else {
            StepsTracker tracker = listOfStepsTracker.get(position);
            highlighted = tracker.selected || tracker.connected;
            image = highlighted ? tracker.imageEnabled : tracker.imageDisabled;
        }
        holder.ivTracker.setImageResource(image);
        holder.ivTracker.setSelected(highlighted);
        // getAdapterPosition is read at tap time instead of using the bound position, so the index
        // stays right after rows move; it is -1 (NO_POSITION) while the row is being removed.
        holder.itemView.setOnClickListener(v -> onTrackerSelected.selectedTracker(holder.getAdapterPosition(), isActivityTrackerType));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (isActivityTrackerType)
            return listOfActivityTrackers == null ? 0 : listOfActivityTrackers.size();
        return listOfStepsTracker == null ? 0 : listOfStepsTracker.size();
    }

    public interface OnTrackerSelected {
        void selectedTracker(int position, boolean isActivityTrackerType);
    }

    public static class TrackerViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivTracker;

        public TrackerViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTracker = itemView.findViewById(R.id.iv_tracker);
        }
    }
}
