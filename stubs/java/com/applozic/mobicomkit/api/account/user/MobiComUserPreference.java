// Stand-in for Applozic's user session preferences, kept in SharedPreferences.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

public class MobiComUserPreference {

    private final SharedPreferences preferences;

    private MobiComUserPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("applozic_user_preference", Context.MODE_PRIVATE);
    }

    public static MobiComUserPreference getInstance(Context context) {
        // Unlike the SDK, which keeps a single instance, this stub makes a new object on each
        // call; all of them share one preferences file.
        return new MobiComUserPreference(context);
    }

    public boolean isLoggedIn() {
        return preferences.getString("user_id", null) != null;
    }

    public boolean isRegistered() {
        return preferences.getBoolean("registered", false);
    }

    void login(User user) {
        preferences.edit().putString("user_id", user.getUserId()).putString("display_name", user.getDisplayName())
                .putString("email", user.getEmail()).putBoolean("registered", true).apply();
    }

    public String getDeviceRegistrationId() {
        return preferences.getString("device_registration_id", null);
    }

    void setDeviceRegistrationId(String registrationId) {
        preferences.edit().putString("device_registration_id", registrationId).apply();
    }

    void clear() {
        preferences.edit().clear().apply();
    }
}
