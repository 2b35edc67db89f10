/*
 * Gson fills results with Result entries, each a facility's pk, name, address, coordinates and
 * points.
 */
package model;

import java.util.List;

/**
 * Reply of facilities: the facilities of a category or near a place.
 */
public class FacilityByCategoryModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private int pk;
        private String name;
        private String address;
        /**
         * Primitive doubles, so a missing coordinate reads as 0.0 rather than null and callers
         * cannot detect it.
         */
        private double latitude;
        private double longitude;
        /**
         * Also primitive, so a missing points value reads as 0.
         */
        private int points;

        public int getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getPoints() {
            return points;
        }
    }
}
