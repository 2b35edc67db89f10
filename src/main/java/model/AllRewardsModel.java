package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of rewards, fetched by its URL; next is the URL of the page after it, or null.
 */
public class AllRewardsModel {

    private String next;
    private List<Reward> results;

    public String getNext() {
        return next;
    }

    public List<Reward> getResults() {
        return results;
    }

    /**
     * A reward; place, latitude, longitude and radius (metres) are set for rewards to be had at a
     * place.
     */
    public static class Reward {

        private int pk;
        private String name;
        private String description;
        private int points;
        @SerializedName("start_date")
        private String startDate;
        private String place;
        private Double latitude;
        private Double longitude;
        private float radius;

        public int getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getPoints() {
            return points;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getPlace() {
            return place;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public float getRadius() {
            return radius;
        }
    }
}
