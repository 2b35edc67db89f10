/*
 * Gson-filled list of dated stat entries, each with height, weight and BMI as primitive doubles.
 */
package model;

import java.util.List;

/**
 * Reply of user-stat/: the user's stats, the latest first.
 */
public class UserStatsModel {

    private List<Stat> results;

    public List<Stat> getResults() {
        return results;
    }

    public static class Stat {

        private String date;
        /**
         * Primitive doubles, so a value absent from the JSON reads as 0 rather than null.
         */
        private double height;
        private double weight;
        private double bmi;

        public String getDate() {
            return date;
        }

        public double getHeight() {
            return height;
        }

        public double getWeight() {
            return weight;
        }

        public double getBmi() {
            return bmi;
        }
    }
}
