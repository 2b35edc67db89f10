package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of challenges/dashboard/: the user's standing in the weight loss challenge. Weight, height
 * and BMI are 0 when not recorded; ideal_weight_range holds the minimum and then the maximum.
 */
public class WeightlossDashboardDataModel {

    private Double rank;
    @SerializedName("days_left")
    private int daysLeft;
    private float weight;
    private float height;
    private float bmi;
    @SerializedName("total_lost_weight")
    private float totalLostWeight;
    @SerializedName("total_weight_loss_by_user")
    private Float totalWeightLossByUser;
    @SerializedName("ideal_weight_range")
    private List<Double> idealWeightRange;

    public Double getRank() {
        return rank;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public float getWeight() {
        return weight;
    }

    public float getHeight() {
        return height;
    }

    public float getBmi() {
        return bmi;
    }

    public float getTotalLostWeight() {
        return totalLostWeight;
    }

    public Float getTotalWeightLossByUser() {
        return totalWeightLossByUser;
    }

    public List<Double> getIdealWeightRange() {
        return idealWeightRange;
    }
}
