/*
 * Gson fills the sign-in reply: the token, the user's pk and names, and team, picture, chat key
 * and organisation. The directories array stays raw JSON for the caller to read by key.
 */
package model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of api-token-auth/.
 */
public class LoginModel {

    /**
     * Null if the reply carries no token, so callers must check it before storing.
     */
    private String token;
    /**
     * A primitive int, so a reply without pk gives 0.
     */
    private int pk;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String team;
    @SerializedName("profile_pic")
    private String profilePic;
    /**
     * The applozic_key value is stored as sent.
     */
    @SerializedName("applozic_key")
    private String applozicKey;
    private String organisation;
    /** The organisation's directories (pk, name), listed in the side menu. */
    private JsonArray directories;

    public String getToken() {
        return token;
    }

    public int getPk() {
        return pk;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTeam() {
        return team;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getApplozicKey() {
        return applozicKey;
    }

    public String getOrganisation() {
        return organisation;
    }

    public JsonArray getDirectories() {
        // Returns the stored array itself, so a caller that changes it changes this model's array
        // too.
        return directories;
    }
}
