/*
 * Mutable record of one day's activity totals, filled through setters; Gson reads a list of these
 * from a reply's fitnessDataSyncs and writes them when ApiClient saves activity history.
 */
package com.ixsanex.sdk.model;

/**
 * One day of activity (date as yyyy-MM-dd, distance in km, active time in minutes).
 */
public class DailyActivity {
    private String date;
    private int steps;
    private int calories;
    private float distance;
    private int activeTime;
    /**
     * Has only a setter, yet Gson still reads and writes it, since Gson works on fields rather
     * than accessors.
     */
    private String stepsTrackerToken;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public void setStepsTrackerToken(String stepsTrackerToken) {
        this.stepsTrackerToken = stepsTrackerToken;
    }
}
