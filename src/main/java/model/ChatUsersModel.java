/*
 * Gson maps the results array into Result entries, each a user's pk, first and last name and
 * profile picture, read from snake_case keys.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of users/: the users that chat is enabled for.
 */
public class ChatUsersModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        /**
         * A primitive int, so a missing pk reads as 0 rather than null.
         */
        private int pk;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        /**
         * Left null when the reply omits profile_pic or sends null.
         */
        @SerializedName("profile_pic")
        private String profilePic;

        public int getPk() {
            return pk;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfilePic() {
            return profilePic;
        }
    }
}
