/*
 * The constructor sets the profile values: id, gender, age, height and weight. Goal, unit,
 * timestamp and the body-composition values start at zero or null and are filled by setters. Only
 * weight, the body-composition values and the formatted date can be read back. Id, gender, age,
 * height, goal and unit have no getter.
 */
package com.ixsanex.sdk.internalmodel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A scale user's profile with the latest weighing and body composition read from the scale.
 */
public class UserWeightData {
    private String userID;
    private String gender;
    private int age;
    private double height;
    private double weight;
    private double weightGoal;
    private String weightUnit;
    /**
     * Epoch milliseconds kept as text; it is parsed only in getDate.
     */
    private String timestamp;
    private double bodyFat;
    private double bodyWater;
    private double muscleMass;
    private double boneMass;
    private double metabolism;

    public UserWeightData(String userID, String gender, int age, double height, double weight) {
        this.userID = userID;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    /**
     * The weighing time (timestamp in milliseconds) as yyyy-MM-dd HH:mm:ss, or null when unknown.
     */
    public String getDate() {
        // An unset timestamp gives null instead of a formatting error.
        if (timestamp == null) {
            return null;
        }
        // A new formatter is built on every call and uses the device's default time zone.
        // Locale.US keeps ASCII digits whatever the device locale. Text that is not a whole number
        // throws NumberFormatException from parseLong.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(timestamp)));
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setWeightGoal(double weightGoal) {
        this.weightGoal = weightGoal;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(double boneMass) {
        this.boneMass = boneMass;
    }

    public double getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(double metabolism) {
        this.metabolism = metabolism;
    }
}
