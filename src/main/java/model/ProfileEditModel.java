/*
 * Gson fills the profile fields from snake_case keys, and each getter returns the stored value.
 * The get_full_name key maps to the field getFullName, so its getter is named getGetFullName. The
 * list_of_activities key becomes a list of Activities that hold only an image path.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's profile, as users/current/ and users/{pk}/ return it.
 */
public class ProfileEditModel {

    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * The full name comes from the server as its own key and is not built here from the first and
     * last name.
     */
    @SerializedName("get_full_name")
    private String getFullName;
    private String address;
    /**
     * team and teams are separate keys, so a single team string and a list can both be present.
     */
    private String team;
    private List<String> teams;
    @SerializedName("emp_id")
    private String empID;
    @SerializedName("profile_pic")
    private String profilePic;
    @SerializedName("fitness_mantra")
    private String fitnessMantra;
    @SerializedName("connected_tracker")
    private String connectedTracker;
    /**
     * False when publicly_visible is missing.
     */
    @SerializedName("publicly_visible")
    private boolean publiclyVisible;
    @SerializedName("list_of_activities")
    private List<Activities> listOfActivities;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGetFullName() {
        return getFullName;
    }

    public String getAddress() {
        return address;
    }

    public String getTeam() {
        return team;
    }

    public List<String> getTeams() {
        // Returns the stored list itself, not a copy.
        return teams;
    }

    public String getEmpID() {
        return empID;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getFitnessMantra() {
        return fitnessMantra;
    }

    public String getConnectedTracker() {
        return connectedTracker;
    }

    public boolean getPubliclyVisible() {
        return publiclyVisible;
    }

    public List<Activities> getListOfActivities() {
        return listOfActivities;
    }

    /**
     * Only image_path is mapped, so Gson skips any other keys in an activity entry.
     */
    public static class Activities {

        @SerializedName("image_path")
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }
    }
}
