package model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of rewards/redemption/: the redemption made and the points left.
 */
public class RedeemRewardModel extends RedeemedRewards.Redemption {

    @SerializedName("remaining_points")
    private int remainingPoints;

    public int getRemainingPoints() {
        return remainingPoints;
    }
}
