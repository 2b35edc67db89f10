package constants;

import com.evvario.ihp.R;

/**
 * App-wide values. The two server addresses are set at run time (MyApplication copies the stored
 * SELECTED_SERVER and SELECTED_IMAGE_SERVER into them); nothing here names a server.
 */
public class Constants {

    public static String BASE_URL_OF_SERVICES = "";
    public static String REWARDS_IMG_BASE_URL = "";

    // Row kinds of the connect-apps list, read by StepsActivityAdapterParent.getItemViewType.
    public static final String[] arrayTrackerTypes = {"Activity", "Steps"};
    public static final String[] arrayWithSleepTrackerTypes = {"Activity", "Steps", "SleepTracker"};
    public static final String[] arrayWithoutActivityTrackerTypes = {"Steps"};

    public static final String[] activityTrackers = {"strava", "runkeeper"};
    public static final Integer[] arrayImagesActivityTrackerDisabled = {R.drawable.tracker_disabled, R.drawable.tracker_disabled};
    public static final Integer[] arrayImagesActivityTrackerEnabled = {R.drawable.tracker_strava, R.drawable.tracker_runkeeper};

    // The first entry is shown only with Google Fit enabled, the last one only without it.
    public static final String[] stepsTracker = {"googlefit", "fitbit", "misfit", "garmin", "polar", "xiaomi", "ixsanex", "wechat", "s_health"};
    public static final Integer[] arrayImagesStepsTrackerDisabled = {R.drawable.tracker_disabled, R.drawable.tracker_disabled, R.drawable.tracker_disabled,
            R.drawable.tracker_disabled, R.drawable.tracker_disabled, R.drawable.tracker_disabled, R.drawable.tracker_disabled, R.drawable.tracker_disabled,
            R.drawable.tracker_disabled};
    public static final Integer[] arrayImagesStepsTrackerEnabled = {R.drawable.tracker_googlefit, R.drawable.tracker_fitbit, R.drawable.tracker_misfit,
            R.drawable.tracker_garmin, R.drawable.tracker_polar, R.drawable.tracker_xiaomi, R.drawable.tracker_ixsanex, R.drawable.tracker_wechat, R.drawable.tracker_s_health};
}
