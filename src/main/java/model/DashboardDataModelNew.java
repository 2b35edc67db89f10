package model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of total-points/. The dashboards turn it back into JSON and read it by key, so the parts
 * that are only read that way (challenge, step_points, meal_stats, events_pending_feedback) are
 * kept as raw JSON.
 */
public class DashboardDataModelNew {

    private String email;
    @SerializedName("tracker")
    private String trackerName;
    @SerializedName("last_sync_date")
    private String lastSyncDate;
    @SerializedName("allow_sleep_activities")
    private Boolean allowSleepActivities;
    @SerializedName("display_activity_trackers")
    private Boolean displayActivityTrackers;
    @SerializedName("is_googlefit_enabled")
    private Boolean isGooglefitEnabled;
    private String rank;
    @SerializedName("percentile_rank")
    private String percentileRank;
    @SerializedName("badge_counter")
    private int badgeCounter;
    @SerializedName("organization_name")
    private String organizationName;
    @SerializedName("organization_total_users")
    private String organizationTotalUsers;
    @SerializedName("daily_target")
    private String dailyTarget;
    private JsonElement challenge;
    @SerializedName("step_points")
    private JsonElement stepPoints;
    @SerializedName("meal_stats")
    private JsonElement mealStats;
    @SerializedName("events_pending_feedback")
    private JsonElement eventsPendingFeedback;

    public String getEmail() {
        return email;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    /**
     * A reply without allow_sleep_activities counts as false.
     */
    public boolean isAllowSleepActivities() {
        return Boolean.TRUE.equals(allowSleepActivities);
    }
}
