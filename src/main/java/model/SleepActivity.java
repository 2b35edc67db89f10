/*
 * Write-only carrier that callers fill through setters and Gson writes out as one element of the
 * activities list; there are no getters, so nothing here is read back in Java.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * One activity of a SleepActivityDataModel upload. Every value is sent as text.
 */
public class SleepActivity {

    /**
     * SerializedName gives the snake_case keys used in the JSON, here activity_type; start_time,
     * end_time, total_distance and total_calories below are mapped the same way.
     */
    @SerializedName("activity_type")
    private String activityType;
    private String source;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    /**
     * Numeric values such as duration, steps and speed are held as String, so callers format them
     * before setting.
     */
    private String duration;
    private String steps;
    private String speed;
    private String points;
    @SerializedName("total_distance")
    private String totalDistance;
    @SerializedName("total_calories")
    private String totalCalories;

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalCalories(String totalCalories) {
        this.totalCalories = totalCalories;
    }
}
