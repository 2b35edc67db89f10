/*
 * Backs a vertical list of tracker sections, one per entry in arrayTrackerTypes: activity
 * trackers, step counters and a sleep tracker, all inflated from one layout and shaped by their
 * view holders. The activity and step sections each hold a nested horizontal RecyclerView that
 * gets a new StepsActivityAdapterChild, built from lists made out of the Constants arrays. Taps on
 * a nested card come back through selectedTracker, which rewrites the selection flags in both
 * lists and rebuilds the nested adapters. Status taps go out as a local broadcast, sync taps go to
 * OnSyncTrackerListener, and sleep settings are saved or reported through OnSleepConfigListener.
 * Holders are cached in fields while binding, so a section must be bound before the methods that
 * use its holder run.
 */
package torrelia;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sleep.utils.SleepTrackerHelper;

import utilities.StringUtility;

import utils.SharedDatabase;

/**
 * Implements the child adapter's callback, so a tap on a tracker card in either nested list comes
 * back to selectedTracker here.
 */
public class StepsActivityAdapterParent extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StepsActivityAdapterChild.OnTrackerSelected {
    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder.
     */
    public static final int TRACKER_ACTIVITY = 0;
    public static final int TRACKER_STEPS = 1;
    public static final int TRACKER_SLEEP = 2;
    /**
     * A single pool is given to both nested RecyclerViews, so their card views can be reused
     * between the two sections.
     */
    public final RecyclerView.RecycledViewPool viewPool;
    /**
     * Each element picks the section type for one row, and its length is the row count.
     */
    public String[] arrayTrackerTypes;
    public Context context;
    /**
     * Rebuilt each time its section binds, then changed in place by selectedTracker. It stays null
     * until that section has been bound at least once.
     */
    public List<ActivityTracker> listOfActivityTrackers;
    public List<StepsTracker> listOfStepsTracker;
    public StepsActivityAdapterChild adapterChild;
    /**
     * These hold the holder most recently bound for each type. The methods below write through
     * these fields, not through a holder passed to them.
     */
    public ParentViewHolder parentViewHolder;
    public SleepTrackerViewHolder sleepTrackerViewHolder;
    public ChildViewHolder childViewHolder;
    /**
     * Names of the chosen trackers, matched case-insensitively against the Constants name arrays
     * to preselect a card, and overwritten by selectedTracker.
     */
    public String stepsTrackerName, activityTrackerName;
    /**
     * Static, so the last name chosen in either section is shared by every instance of this
     * adapter.
     */
    public static String selectedTracker;
    /**
     * When true, sync buttons are kept hidden, and choosing in one section also rebuilds the other
     * section's nested list.
     */
    public boolean isFromSetupTracker;
    public OnSyncTrackerListener onSyncTrackerListener;
    public OnSleepConfigListener onSleepConfigListener;

    /**
     * The sleep listener is not set here; it comes from setOnSleepConfigListener, and each sleep
     * callback checks it for null first.
     */
    public StepsActivityAdapterParent(Context context, String[] arrayTrackerTypes, String stepsTrackerName, String activityTrackerName, boolean isFromSetupTracker, OnSyncTrackerListener onSyncTrackerListener) {
        this.context = context;
        this.arrayTrackerTypes = arrayTrackerTypes;
        viewPool = new RecyclerView.RecycledViewPool();
        this.stepsTrackerName = stepsTrackerName;
        this.isFromSetupTracker = isFromSetupTracker;
        this.activityTrackerName = activityTrackerName;
        this.onSyncTrackerListener = onSyncTrackerListener;
    }


    @Override
    public int getItemCount() {
        return arrayTrackerTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Type names are compared case-insensitively. Any unknown name maps to INVALID_TYPE (-1),
        // and onCreateViewHolder rejects it with an exception.
        if (arrayTrackerTypes[position].equalsIgnoreCase("Activity")) {
            return TRACKER_ACTIVITY;
        } else if (arrayTrackerTypes[position].equalsIgnoreCase("Steps")) {
            return TRACKER_STEPS;
        } else if (arrayTrackerTypes[position].equalsIgnoreCase("SleepTracker")) {
            return TRACKER_SLEEP;
        } else {
            return RecyclerView.INVALID_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch caches its holder in a field and then rebuilds that section's list, so every
        // rebind drops any earlier selection state and restores it from the name fields.
        if (holder instanceof ParentViewHolder) {
            parentViewHolder = ((ParentViewHolder) holder);
            // Gives this nested list the shared pool.
            parentViewHolder.rvTrackerParentView.setRecycledViewPool(viewPool);
            parentViewHolder.tvTrackerParentView.setText(context.getString(R.string.label_activity_trackers));
            parentViewHolder.tvHelpWeChat.setVisibility(View.GONE);
            prepareActivityTrackerList(Constants.activityTrackers, Constants.arrayImagesActivityTrackerDisabled, Constants.arrayImagesActivityTrackerEnabled, activityTrackerName);
        } else if (holder instanceof ChildViewHolder) {
            childViewHolder = ((ChildViewHolder) holder);
            childViewHolder.rvTrackerChild.setRecycledViewPool(viewPool);
            childViewHolder.tvTrackerChild.setText(context.getString(R.string.label_step_counters));
            // The help link depends on the saved "selected_tracker" preference, compared
            // case-insensitively. Each of the two recognised values shows its own guide string and
            // opens help with that value, and any other value hides the link, so a recycled holder
            // does not keep an older link.
            if (SharedDatabase.getInstance(context).getPreferenceValue("selected_tracker", "").equalsIgnoreCase("wechat")) {
                childViewHolder.tvHelpWeChat.setText(context.getResources().getString(R.string.label_we_chat_guide));
                childViewHolder.tvHelpWeChat.setVisibility(View.VISIBLE);
                childViewHolder.tvHelpWeChat.setClickable(true);
                childViewHolder.tvHelpWeChat.setOnClickListener(view -> {
                    showHelpScreens("wechat");
                });
            } else if (SharedDatabase.getInstance(context).getPreferenceValue("selected_tracker", "").equalsIgnoreCase("xiaomi")) {
                childViewHolder.tvHelpWeChat.setText(context.getResources().getString(R.string.label_xiaomi_guide));
                childViewHolder.tvHelpWeChat.setVisibility(View.VISIBLE);
                childViewHolder.tvHelpWeChat.setClickable(true);
                childViewHolder.tvHelpWeChat.setOnClickListener(view -> {
                    showHelpScreens("xiaomi");
                });
            } else {
                childViewHolder.tvHelpWeChat.setVisibility(View.GONE);
            }
            prepareStepsTrackerList(Constants.stepsTracker, Constants.arrayImagesStepsTrackerDisabled, Constants.arrayImagesStepsTrackerEnabled, stepsTrackerName);
        } else if (holder instanceof SleepTrackerViewHolder) {
            sleepTrackerViewHolder = ((SleepTrackerViewHolder) holder);
            sleepTrackerViewHolder.tvTitle.setText(context.getString(R.string.label_sleep_tracker));
            // INVISIBLE, not GONE, so the link keeps its space in the layout.
            sleepTrackerViewHolder.tvHelpWeChat.setVisibility(View.INVISIBLE);
            setupSleepTracker(sleepTrackerViewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All three types inflate the same layout, and each holder hides the parts it does not
        // use.
        View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_steps_activity_tracker_parent, parent, false);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TRACKER_ACTIVITY:
                viewHolder = new ParentViewHolder(childView);
                break;
            case TRACKER_STEPS:
                viewHolder = new ChildViewHolder(childView);
                break;
            case TRACKER_SLEEP:
                viewHolder = new SleepTrackerViewHolder(childView);
                break;
            default:
                // Reached for INVALID_TYPE, which getItemViewType returns for any unknown type
                // name.
                throw new RuntimeException("No match for found for" + viewType);
        }
        return viewHolder;
    }


    /**
     * Holder for the activity-trackers section. Tapping its title replaces the main container with
     * a ConnectAppsNewFragment page and adds that change to the back stack.
     */
    public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTrackerParentView, tvHelpWeChat;
        public RecyclerView rvTrackerParentView;
        public Button btnTrackerStatus, btnTrackerSync;

        public ParentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTrackerParentView = itemView.findViewById(R.id.tv_tracker);
            tvTrackerParentView.setOnClickListener(v -> openTrackerPage(new ConnectAppsNewFragment()));
            rvTrackerParentView = itemView.findViewById(R.id.rv_tracker);
            tvHelpWeChat = itemView.findViewById(R.id.tv_wechat_help);
            btnTrackerStatus = itemView.findViewById(R.id.btnTrackerStatus);
            btnTrackerSync = itemView.findViewById(R.id.btnTrackerSync);
            btnTrackerStatus.setOnClickListener(this);
            btnTrackerSync.setOnClickListener(this);
            // Sync starts hidden. prepareActivityTrackerList shows it only when some entry is
            // connected and the adapter is not in setup mode.
            btnTrackerSync.setVisibility(View.GONE);
            itemView.findViewById(R.id.linSleepTracker).setVisibility(View.GONE);

            // Horizontal strip of cards that prefetches three items when the nested list comes
            // into view.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            layoutManager.setInitialPrefetchItemCount(3);
            rvTrackerParentView.setLayoutManager(layoutManager);
            rvTrackerParentView.setHasFixedSize(true);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnTrackerStatus:
                    // Sends the activity tracker name with the button's current label.
                    // prepareActivityTrackerList changes that label to the disconnect string when
                    // an entry is connected.
                    sendBroadcast(activityTrackerName, btnTrackerStatus.getText().toString());
                    break;
                case R.id.btnTrackerSync:
                    onSyncTrackerListener.onSyncTracker();
                    break;
            }
        }
    }

    /**
     * Holder for the step-counters section. Its setup matches ParentViewHolder, except that the
     * title opens a StepsCounterFragment and the status button sends stepsTrackerName.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTrackerChild, tvHelpWeChat;
        public RecyclerView rvTrackerChild;
        public Button btnTrackerStatus, btnTrackerSync;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTrackerChild = itemView.findViewById(R.id.tv_tracker);
            tvTrackerChild.setOnClickListener(v -> openTrackerPage(new StepsCounterFragment()));
            rvTrackerChild = itemView.findViewById(R.id.rv_tracker);
            tvHelpWeChat = itemView.findViewById(R.id.tv_wechat_help);
            btnTrackerStatus = itemView.findViewById(R.id.btnTrackerStatus);
            btnTrackerSync = itemView.findViewById(R.id.btnTrackerSync);
            btnTrackerStatus.setOnClickListener(this);
            btnTrackerSync.setOnClickListener(this);
            btnTrackerSync.setVisibility(View.GONE);
            itemView.findViewById(R.id.linSleepTracker).setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            layoutManager.setInitialPrefetchItemCount(3);
            rvTrackerChild.setLayoutManager(layoutManager);
            rvTrackerChild.setHasFixedSize(true);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnTrackerStatus:
                    // Sends the step tracker name with the current status label, which
                    // prepareStepsTrackerList sets to the disconnect string for a connected entry.
                    sendBroadcast(stepsTrackerName, btnTrackerStatus.getText().toString());
                    break;
                case R.id.btnTrackerSync:
                    onSyncTrackerListener.onSyncTracker();
                    break;
            }
        }
    }

    @Override
    public void selectedTracker(int position, boolean isActivityTrackerType) {
        if (isActivityTrackerType) {
            for (int i = 0; i < listOfActivityTrackers.size(); i++) {
                ActivityTracker activityTracker = listOfActivityTrackers.get(i);
                // connected is cleared for every entry, the tapped one included, so a new choice
                // shows as selected but not connected.
                activityTracker.connected = false;
                if (i == position) {
                    activityTracker.selected = true;
                    selectedTracker = activityTrackerName = activityTracker.name;
                } else {
                    activityTracker.selected = false;
                }
                listOfActivityTrackers.set(i, activityTracker);
            }
            // Choosing an activity tracker always clears every step counter's flags.
            for (int j = 0; j < listOfStepsTracker.size(); j++) {
                StepsTracker stepsTracker = listOfStepsTracker.get(j);
                stepsTracker.selected = false;
                stepsTracker.connected = false;
                listOfStepsTracker.set(j, stepsTracker);
            }
            // A new child adapter is built with isFromOnClick true, and the list scrolls to the
            // tapped card.
            initAdapter(parentViewHolder.rvTrackerParentView, listOfStepsTracker, listOfActivityTrackers, true, position, true);
            // In setup mode, the steps section is rebuilt too, so its cleared flags show at once.
            if (isFromSetupTracker)
                updateOtherAdapter(childViewHolder.rvTrackerChild, listOfStepsTracker, listOfActivityTrackers, false);
        } else {
            for (int j = 0; j < listOfStepsTracker.size(); j++) {
                StepsTracker stepsTracker = listOfStepsTracker.get(j);
                stepsTracker.connected = false;
                if (j == position) {
                    stepsTracker.selected = true;
                    selectedTracker = stepsTrackerName = stepsTracker.name;
                } else {
                    stepsTracker.selected = false;
                }
                listOfStepsTracker.set(j, stepsTracker);
            }
            // The activity list is cleared only when the display_activity_trackers preference is
            // true; otherwise its flags are left as they were.
            boolean isDisplayActivityTrackers = SharedDatabase.getInstance(context).getPreferenceValue("display_activity_trackers", false);
            if (isDisplayActivityTrackers) {
                for (int i = 0; i < listOfActivityTrackers.size(); i++) {
                    ActivityTracker activityTracker = listOfActivityTrackers.get(i);
                    activityTracker.selected = false;
                    activityTracker.connected = false;
                    listOfActivityTrackers.set(i, activityTracker);
                }
            }
            initAdapter(childViewHolder.rvTrackerChild, listOfStepsTracker, listOfActivityTrackers, isActivityTrackerType, position, true);
            // The activity section is rebuilt only in setup mode and only when its list was
            // cleared above.
            if (isFromSetupTracker && isDisplayActivityTrackers)
                updateOtherAdapter(parentViewHolder.rvTrackerParentView, listOfStepsTracker, listOfActivityTrackers, !isActivityTrackerType);
        }
    }

    /**
     * Like initAdapter, but it always passes isFromOnClick true and does not scroll.
     */
    private void updateOtherAdapter(RecyclerView recyclerView, List<StepsTracker> listOfStepsTracker, List<ActivityTracker> listOfActivityTrackers, boolean isActivityTrackerType) {
        adapterChild = new StepsActivityAdapterChild(this, listOfActivityTrackers, listOfStepsTracker, isActivityTrackerType, true, context);
        recyclerView.setAdapter(adapterChild);
        adapterChild.notifyDataSetChanged();
    }

    /**
     * A new adapter is made on each call instead of updating the old one. adapterChild always
     * refers to the last one created, whichever section it belongs to.
     */
    private void initAdapter(RecyclerView recyclerView, List<StepsTracker> listOfStepsTracker, List<ActivityTracker> listOfActivityTrackers, boolean isActivityTrackerType, int selectedPosition, boolean isFromOnClick) {
        adapterChild = new StepsActivityAdapterChild(this, listOfActivityTrackers, listOfStepsTracker, isActivityTrackerType, isFromOnClick, context);
        recyclerView.setAdapter(adapterChild);
        adapterChild.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(selectedPosition);
    }


    /**
     * Builds one ActivityTracker per name, using the disabled and enabled images at the same
     * index, so both image arrays must be at least as long as the name array. Each name that
     * matches the given one, ignoring case, is marked selected and connected, and its index
     * becomes selectedPosition, so the last match wins. For example, names [a, b, c] and "B" give
     * selectedPosition 1.
     */
    private void prepareActivityTrackerList(String[] arrayActivityTrackers, Integer[] arrayImagesActivityTrackerDisabled, Integer[] arrayImagesActivityTrackerEnabled, String activityTracker) {
        List<ActivityTracker> list = new ArrayList<>();
        int selectedPosition = 0;
        boolean isFromOnClick = true;
        // With a null or empty name, every entry is unselected, the position stays 0, and
        // isFromOnClick stays true. When a name is given, isFromOnClick is false.
        if (StringUtility.isNotNullOrEmpty(activityTracker)) {
            for (int i = 0; i < arrayActivityTrackers.length; i++) {
                ActivityTracker tracker;
                if (arrayActivityTrackers[i].equalsIgnoreCase(activityTracker)) {
                    selectedPosition = i;
                    tracker = new ActivityTracker(arrayActivityTrackers[i], arrayImagesActivityTrackerDisabled[i], arrayImagesActivityTrackerEnabled[i], true, true);
                } else
                    tracker = new ActivityTracker(arrayActivityTrackers[i], arrayImagesActivityTrackerDisabled[i], arrayImagesActivityTrackerEnabled[i], false, false);
                list.add(tracker);
            }
            listOfActivityTrackers = list;
            isFromOnClick = false;
        } else {
            for (int i = 0; i < arrayActivityTrackers.length; i++) {
                ActivityTracker tracker = new ActivityTracker(arrayActivityTrackers[i], arrayImagesActivityTrackerDisabled[i], arrayImagesActivityTrackerEnabled[i], false, false);
                list.add(tracker);
            }
            listOfActivityTrackers = list;
        }

        // Only the first connected entry is looked at: the status button turns into a red
        // disconnect button. If none is connected, this method leaves the button as it is.
        for (int j = 0; j < listOfActivityTrackers.size(); j++) {
            if (listOfActivityTrackers.get(j).connected) {
                parentViewHolder.btnTrackerStatus.setText(context.getString(R.string.label_disconnect));
                parentViewHolder.btnTrackerStatus.setTextColor(Color.WHITE);
                parentViewHolder.btnTrackerStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_button_tracker_red));
                if (!isFromSetupTracker)
                    parentViewHolder.btnTrackerSync.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Passes listOfStepsTracker, which is still null if the steps section has not been bound
        // yet.
        initAdapter(parentViewHolder.rvTrackerParentView, listOfStepsTracker, listOfActivityTrackers, true, selectedPosition, isFromOnClick);
    }

    private void prepareStepsTrackerList(String[] arrayStepsTrackers, Integer[] arrayImagesStepsTrackerDisabled, Integer[] arrayImagesStepsTrackerEnabled, String stepsTracker) {
        List<StepsTracker> list = new ArrayList<>();
        int selectedPosition = 0;
        // Read once per bind. It decides which end of the Constants array is left out of the list.
        boolean isGoogleFitConnected = SharedDatabase.getInstance(context).getPreferenceValue("is_googlefit_enabled", false);
        boolean isFromOnClick = true;
        // with Google Fit enabled the last entry is left out, otherwise the first one
        if (StringUtility.isNotNullOrEmpty(stepsTracker)) {
            for (int i = isGoogleFitConnected ? 0 : 1; i < (isGoogleFitConnected ? arrayStepsTrackers.length - 1 : arrayStepsTrackers.length); i++) {
                StepsTracker tracker;
                if (arrayStepsTrackers[i].equalsIgnoreCase(stepsTracker)) {
                    // Array index and list index can differ because the loop may start at 1, so
                    // the position is taken from the list size before the add. For example, with
                    // the preference false and five names, i runs from 1 to 4, and a match at i =
                    // 3 gives position 2. With it true, i runs from 0 to 3, and the same match
                    // gives 3.
                    selectedPosition = list.size();
                    tracker = new StepsTracker(arrayStepsTrackers[i], arrayImagesStepsTrackerDisabled[i], arrayImagesStepsTrackerEnabled[i], true, true);
                } else
                    tracker = new StepsTracker(arrayStepsTrackers[i], arrayImagesStepsTrackerDisabled[i], arrayImagesStepsTrackerEnabled[i], false, false);
                list.add(tracker);
            }
            listOfStepsTracker = list;
            isFromOnClick = false;
        } else {
            // Same range as above, with every entry unselected.
            for (int i = isGoogleFitConnected ? 0 : 1; i < (isGoogleFitConnected ? arrayStepsTrackers.length - 1 : arrayStepsTrackers.length); i++) {
                StepsTracker tracker = new StepsTracker(arrayStepsTrackers[i], arrayImagesStepsTrackerDisabled[i], arrayImagesStepsTrackerEnabled[i], false, false);
                list.add(tracker);
            }
            listOfStepsTracker = list;
        }

        // Only the first connected entry sets the red disconnect button and decides whether sync
        // is shown.
        for (int j = 0; j < listOfStepsTracker.size(); j++) {
            if (listOfStepsTracker.get(j).connected) {
                childViewHolder.btnTrackerStatus.setText(context.getString(R.string.label_disconnect));
                childViewHolder.btnTrackerStatus.setTextColor(Color.WHITE);
                childViewHolder.btnTrackerStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.background_button_tracker_red));
                // the sync button is shown only for these trackers
                if (listOfStepsTracker.get(j).name.contains("fitbit") || listOfStepsTracker.get(j).name.contains("misfit") || listOfStepsTracker.get(j).name.contains("garmin") || listOfStepsTracker.get(j).name.contains("wechat")) {
                    if (!isFromSetupTracker)
                        childViewHolder.btnTrackerSync.setVisibility(View.VISIBLE);
                } else {
                    // Sync is hidden for any other connected tracker, even outside setup mode.
                    childViewHolder.btnTrackerSync.setVisibility(View.GONE);
                }
                break;
            }
        }
        initAdapter(childViewHolder.rvTrackerChild, listOfStepsTracker, listOfActivityTrackers, false, selectedPosition, isFromOnClick);
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process get the
     * "broadcast_tracker_selection" action with its "tracker" and "button_text" extras. The
     * parameter hides the static field of the same name.
     */
    private void sendBroadcast(String selectedTracker, String trackerButtonText) {
        Intent intent = new Intent();
        intent.setAction("broadcast_tracker_selection");
        intent.putExtra("tracker", selectedTracker);
        intent.putExtra("button_text", trackerButtonText);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A section's title opens its own page: the activity trackers' or the step counters'.
     */
    private void openTrackerPage(AppsDevicesFragment page) {
        ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                .addToBackStack(null).replace(R.id.container, page).commit();
    }

    /**
     * Adds HelpScreenFragment by tag, with no container and no back-stack entry, and the cast
     * needs context to be a MainActivity. commitAllowingStateLoss does not throw if the activity
     * state has already been saved, but the transaction can then be lost.
     */
    private void showHelpScreens(String tracker) {
        HelpScreenFragment helpScreenFragment = new HelpScreenFragment(tracker, false);
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(helpScreenFragment, "XiaomiHelpScreen");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The saved switch state is restored before the new listener is attached, so restoring it does
     * not run that listener. Toggling the switch shows or hides the info card, saves
     * "sleep_tracker_status", and tells the listener if one is set.
     */
    private void setupSleepTracker(SleepTrackerViewHolder holder) {
        boolean isSleepTrackerEnabled = SharedDatabase.getInstance(context).getPreferenceValue("sleep_tracker_status", false);
        holder.switchSleepTracker.setChecked(isSleepTrackerEnabled);
        holder.cardViewSleepInfo.setVisibility(holder.switchSleepTracker.isChecked() ? View.VISIBLE : View.GONE);
        holder.switchSleepTracker.setOnCheckedChangeListener((buttonView, isChecked) -> {
            holder.cardViewSleepInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            SharedDatabase.getInstance(context).setPreferenceValue("sleep_tracker_status", isChecked);
            if(onSleepConfigListener!=null)
                onSleepConfigListener.onStatusChanged(isChecked);
        });
        int hour = SleepTrackerHelper.getSleepStartTimeHour();
        int minute = SleepTrackerHelper.getSleepStartTimeMinutes();
        // Zero-padded 24-hour "HH:mm". For example, hour 7 and minute 5 give "07:05", which is
        // then passed to _12HourFormat for display.
        String startTimeInHHmmss = new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(minute);
        holder.tvSleepStartTime.setText(SleepTrackerHelper._12HourFormat(startTimeInHHmmss));
        hour = SleepTrackerHelper.getSleepEndTimeHour();
        minute = SleepTrackerHelper.getSleepEndTimeMinutes();
        String endTimeInHHmmss = new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(minute);
        holder.tvSleepEndTime.setText(SleepTrackerHelper._12HourFormat(endTimeInHHmmss));
        // Both pickers cast context to Activity, so this adapter has to be built with an Activity
        // context.
        holder.tvSleepStartTime.setOnClickListener(v -> {
            showStartTimePicker(((Activity) context), holder.tvSleepStartTime, holder.tvSleepEndTime, context.getString(R.string.sleep_start_time));
        });
        holder.tvSleepEndTime.setOnClickListener(v -> {
            showEndTimePicker(((Activity) context), holder.tvSleepEndTime, context.getString(R.string.sleep_end_time));
        });
    }

    /**
     * The Calendar only carries the saved hour and minute into the dialog. The false flag makes
     * the picker use a 12-hour display, while the callback still gets hour 0–23.
     */
    private void showEndTimePicker(Activity activity, TextView tvSleepEndTime, String timePickerTitle) {
        // Start from the saved sleep end time
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, SleepTrackerHelper.getSleepEndTimeHour());
        c.set(Calendar.MINUTE, SleepTrackerHelper.getSleepEndTimeMinutes());
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view, hour, selectedMinute) -> {
            // The end time is rejected only when it falls in the same hour as the start and at or
            // before its minute. For example, with start 22:30, an end of 22:15 is rejected but
            // 21:00 is accepted. When rejected, the label keeps the saved time, the listener is not
            // told, and the picker reopens.
            if (hour == SleepTrackerHelper.getSleepStartTimeHour() && selectedMinute <= SleepTrackerHelper.getSleepStartTimeMinutes()) {
                Toast.makeText(activity, "Start time must be earlier than end time", Toast.LENGTH_LONG).show();
                // Each rejection opens a new picker, so this repeats until an accepted time is
                // chosen.
                showEndTimePicker(((Activity) context), tvSleepEndTime, context.getString(R.string.sleep_end_time));
            } else {
                // The accepted time is shown and passed to the listener; nothing is saved in this
                // method.
                tvSleepEndTime.setText(SleepTrackerHelper._12HourFormat(new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(selectedMinute)));
                if(onSleepConfigListener!=null)
                    onSleepConfigListener.onEndTime(hour, selectedMinute);
            }
        }, mHour, mMinute, false);
        timePickerDialog.setTitle(timePickerTitle);
        // Back press and outside touches do not close this picker, unlike the start picker below.
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }

    /**
     * The picked start time is always shown and reported; it is never rejected itself. Afterwards
     * it is checked against the saved end time, and the end picker is opened when the start falls
     * in the same hour at or after the end minute.
     */
    private void showStartTimePicker(Activity activity, TextView tvSleepStartTime, TextView endTimePickerTextView, String timePickerTitle) {
        // Start from the saved sleep start time
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, SleepTrackerHelper.getSleepStartTimeHour());
        c.set(Calendar.MINUTE, SleepTrackerHelper.getSleepStartTimeMinutes());
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                (view, hour, selectedMinute) -> {
                    tvSleepStartTime.setText(SleepTrackerHelper._12HourFormat(new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(selectedMinute)));
                    if (onSleepConfigListener != null)
                        onSleepConfigListener.onStartTime(hour, selectedMinute);
                    // For example, with a saved end of 06:30, picking 06:45 shows the toast and
                    // opens the end picker, while 06:10 or 05:50 does nothing more.
                    if (hour == SleepTrackerHelper.getSleepEndTimeHour()) {
                        if (selectedMinute < SleepTrackerHelper.getSleepEndTimeMinutes()) {
                        } else {
                            Toast.makeText(activity, "Start time must be earlier than end time.\nChange sleep end time", Toast.LENGTH_LONG).show();
                            showEndTimePicker(((Activity) context), endTimePickerTextView, context.getString(R.string.sleep_end_time));
                        }
                    }
                }, mHour, mMinute, false);
        timePickerDialog.setTitle(timePickerTitle);
        timePickerDialog.show();
    }

    /**
     * Called by the sync button in either list section.
     */
    public interface OnSyncTrackerListener {
        void onSyncTracker();
    }

    /**
     * Holder for the sleep row: it hides the nested list and both buttons and shows the sleep
     * block with its switch, info card and two time labels.
     */
    public class SleepTrackerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvHelpWeChat, tvSleepStartTime, tvSleepEndTime;
        public SwitchCompat switchSleepTracker;
        public View cardViewSleepInfo;
        public Button btnTrackerStatus, btnTrackerSync;

        public SleepTrackerViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_tracker);
            itemView.findViewById(R.id.rv_tracker).setVisibility(View.GONE);
            itemView.findViewById(R.id.linSleepTracker).setVisibility(View.VISIBLE);
            cardViewSleepInfo = itemView.findViewById(R.id.cardViewSleepInfo);
            tvHelpWeChat = itemView.findViewById(R.id.tv_wechat_help);
            switchSleepTracker = itemView.findViewById(R.id.switchSleepTracker);
            tvSleepStartTime = itemView.findViewById(R.id.tvSleepStartTime);
            tvSleepEndTime = itemView.findViewById(R.id.tvSleepEndTime);
            btnTrackerStatus = itemView.findViewById(R.id.btnTrackerStatus);
            btnTrackerSync = itemView.findViewById(R.id.btnTrackerSync);
            btnTrackerStatus.setVisibility(View.GONE);
            btnTrackerSync.setVisibility(View.GONE);
        }
    }

    /**
     * The callbacks read this field when each event fires, so a listener set after binding still
     * applies to holders already on screen.
     */
    public void setOnSleepConfigListener(OnSleepConfigListener onSleepConfigListener) {
        this.onSleepConfigListener = onSleepConfigListener;
    }

    /**
     * onStatusChanged gets the new switch state after it is saved. The time callbacks get the hour
     * from TimePickerDialog, so it runs from 0 to 23 whatever the display format.
     */
    public interface OnSleepConfigListener {
        void onEndTime(int hour, int minute);
        void onStartTime(int hour, int minute);
        void onStatusChanged(boolean isSleepStatusVisible);
    }
}
