/*
 * Gson reads the users array into User entries. Each entry holds a user's rank, total points,
 * profile picture URL, public visibility flag and team names.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of leaderboard/ and leaderboard/top_ten/: the ranked users.
 */
public class LeaderBoardModel {

    /**
     * Null, not empty, when the reply has no users key.
     */
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public static class User {

        private int pk;
        private String name;
        private String email;
        /**
         * Rank and total points are ints, so a missing value reads as 0.
         */
        private int rank;
        @SerializedName("total_points")
        private int totalPoints;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;
        /**
         * False when publicly_visible is absent; the getter is named getPubliclyVisible rather
         * than isPubliclyVisible.
         */
        @SerializedName("publicly_visible")
        private boolean publiclyVisible;
        /**
         * Team names as strings, null when the key is missing.
         */
        private List<String> teams;

        public int getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public int getRank() {
            return rank;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public boolean getPubliclyVisible() {
            return publiclyVisible;
        }

        public List<String> getTeams() {
            return teams;
        }
    }
}
