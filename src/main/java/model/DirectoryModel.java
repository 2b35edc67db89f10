/*
 * Gson fills results with Result entries, each one entry of the directory with its name, phone,
 * email and description as strings.
 */
package model;

import java.util.List;

/**
 * Reply of directory_listings/{pk}/.
 */
public class DirectoryModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private String name;
        /**
         * Kept as a string, so leading zeros and a plus sign survive unchanged.
         */
        private String phone;
        private String email;
        private String description;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getDescription() {
            return description;
        }
    }
}
