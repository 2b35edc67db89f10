/*
 * Mutable record of one weighing; Gson fills a list of these from a reply's physicalHistories, and
 * the setters let code fill one by hand. Only metabolism has a getter, while Gson reads and writes
 * every field directly.
 */
package com.ixsanex.sdk.model;

/**
 * One weighing as reported to the app.
 */
public class WeightData {
    /**
     * Kept as the text it was given, with no parsing here.
     */
    private String dateTime;
    private double weight;
    private double bmi;
    private double bodyFat;
    private double bodyWater;
    private double muscleMass;
    private double boneMass;
    private double metabolism;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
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
