/*
 * Gson-filled leaderboard with three lists: all ranked users, the top users, and the teams. Each
 * team carries its own member list, built from the same User type.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of challenges/leaderboard/: users and teams ranked by the share of weight they lost.
 */
public class WeightlossLeaderboardModel {

    private List<User> users;
    /**
     * Maps top_users; its entries have the same shape as those in users.
     */
    @SerializedName("top_users")
    private List<User> topUsers;
    private List<Team> teams;

    public List<User> getUsers() {
        return users;
    }

    public List<User> getTopUsers() {
        return topUsers;
    }

    public List<Team> getTeams() {
        return teams;
    }

    /**
     * Serializable, as a team's users are handed to the team details dialog in its arguments.
     */
    public static class User implements Serializable {

        /**
         * A primitive int, so it reads as 0 when the key is absent.
         */
        private int rank;
        /**
         * Boxed Double, so a user with no percentage_lost in the reply stays null instead of
         * reading as 0.
         */
        @SerializedName("percentage_lost")
        private Double percentageLost;
        private int pk;
        private String name;
        private String email;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;
        /**
         * Maps publicly_visible; a primitive boolean, so it reads false when the key is missing.
         */
        @SerializedName("publicly_visible")
        private boolean publiclyVisible;

        public int getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public boolean getPubliclyVisible() {
            return publiclyVisible;
        }

        public int getRank() {
            return rank;
        }

        public Double getPercentageLost() {
            return percentageLost;
        }
    }

    public static class Team {

        private String name;
        /**
         * Typed as the outer User, not the nested Team.User, so members deserialize as
         * WeightlossLeaderboardModel.User.
         */
        private List<User> users;

        public String getName() {
            return name;
        }

        public List<User> getUsers() {
            return users;
        }

        /**
         * A member of the team.
         */
        public static class User extends WeightlossLeaderboardModel.User {
        }
    }
}
