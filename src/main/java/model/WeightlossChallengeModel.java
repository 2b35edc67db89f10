package model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of challenges/challenges: the running weight loss challenge. A negative
 * total_lost_weight is a loss.
 */
public class WeightlossChallengeModel {

    private String name;
    private String icon;
    @SerializedName("days_left")
    private int daysLeft;
    @SerializedName("total_lost_weight")
    private float totalLostWeight;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public float getTotalLostWeight() {
        return totalLostWeight;
    }
}
