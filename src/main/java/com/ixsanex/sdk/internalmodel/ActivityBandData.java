/*
 * Mutable holder for one day of band activity. It is filled either through the full constructor or
 * through the empty one plus setters, then read back field by field. getDate joins year, month and
 * day into a text key for the day.
 */
package com.ixsanex.sdk.internalmodel;

import com.ixsanex.sdk.utils.DateUtils2;

/**
 * One day of activity as read from a band; calories and distance are in the band's units
 * (hundredths).
 */
public class ActivityBandData {
    private int year;
    private int month;
    private int day;
    private int activeTime;
    private int steps;
    /**
     * Distance is a float while calories stay an int, both in hundredths as the band sends them.
     */
    private float distance;
    private int calories;

    /**
     * Leaves every field at zero until the setters run, so getDate on an unfilled object is built
     * from zeros.
     */
    public ActivityBandData() {
    }

    public ActivityBandData(int year, int month, int day, int activeTime, int steps, float distance, int calories) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.activeTime = activeTime;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    /**
     * The day as yyyy-MM-dd.
     */
    public String getDate() {
        // Only month and day go through formatTwoDigits. The year is written as it stands, so a
        // year below 1000 gives fewer than four digits.
        return year + "-" + DateUtils2.formatTwoDigits(month) + "-" + DateUtils2.formatTwoDigits(day);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
