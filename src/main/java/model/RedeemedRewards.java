/*
 * Gson fills this reply with a points balance and a list of Redemption entries. Each entry is
 * keyed by the pk that RewardsFragment passes back to fetch that redemption's detail.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of redemption/: the rewards the user redeemed, with the points left to spend.
 */
public class RedeemedRewards {

    private int points;
    private List<Redemption> results;

    public int getPoints() {
        return points;
    }

    public List<Redemption> getResults() {
        return results;
    }

    public static class Redemption {

        private int pk;
        /**
         * Maps the JSON key reward_name; the other fields take their JSON keys from their own
         * names.
         */
        @SerializedName("reward_name")
        private String rewardName;
        private int points;
        private String date;
        private String status;

        public int getPk() {
            return pk;
        }

        public String getRewardName() {
            return rewardName;
        }

        public int getPoints() {
            return points;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }
    }
}
