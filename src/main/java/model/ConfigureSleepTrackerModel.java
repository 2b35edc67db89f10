/*
 * Gson fills the tracker flag and the two time strings from snake_case keys. The times stay
 * unparsed here, so callers convert them using the UTC pattern.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of services/configure_sleep_tracker/. The times have the form yyyy-MM-dd'T'HH:mm:ss in
 * UTC.
 */
public class ConfigureSleepTrackerModel {

    @SerializedName("sleep_tracker_status")
    private boolean sleepTrackerStatus;
    @SerializedName("sleep_tracker_start_time")
    private String sleepTrackerStartTime;
    @SerializedName("sleep_tracker_end_time")
    private String sleepTrackerEndTime;

    public boolean isSleepTrackerStatus() {
        return sleepTrackerStatus;
    }

    public String getSleepTrackerStartTime() {
        return sleepTrackerStartTime;
    }

    public String getSleepTrackerEndTime() {
        return sleepTrackerEndTime;
    }
}
