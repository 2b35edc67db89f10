package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of challenges/progress/: the weekly share of weight lost by the user, and the average of
 * each team and organisation.
 */
public class WeightlossPerformanceModel {

    private List<User> users;
    private List<Group> teams;
    private List<Group> org;

    public List<User> getUsers() {
        return users;
    }

    public List<Group> getTeams() {
        return teams;
    }

    public List<Group> getOrg() {
        return org;
    }

    public static class User {

        private String week;
        @SerializedName("percentage_lost")
        private double percentageLost;

        public String getWeek() {
            return week;
        }

        public double getPercentageLost() {
            return percentageLost;
        }
    }

    /**
     * A team or an organisation with its weekly progress.
     */
    public static class Group {

        private String name;
        private List<Progress> progress;

        public String getName() {
            return name;
        }

        public List<Progress> getProgress() {
            return progress;
        }
    }

    public static class Progress {

        @SerializedName("avg_percentage_lost")
        private double avgPercentageLost;

        public double getAvgPercentageLost() {
            return avgPercentageLost;
        }
    }
}
