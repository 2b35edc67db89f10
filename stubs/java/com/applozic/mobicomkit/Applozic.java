// Stand-in for the Applozic chat SDK entry point: keeps the app key and the device's push registration id locally.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

public class Applozic {

    private final SharedPreferences preferences;

    private Applozic(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("applozic_settings", Context.MODE_PRIVATE);
    }

    public static Applozic init(Context context, String applicationKey) {
        Applozic applozic = getInstance(context);
        applozic.preferences.edit().putString("application_key", applicationKey).apply();
        return applozic;
    }

    public static Applozic getInstance(Context context) {
        return new Applozic(context);
    }

    /** The push token that was stored for this device, or null when none has been stored. */
    public String getDeviceRegistrationId() {
        return preferences.getString("device_registration_id", null);
    }

    public Applozic setDeviceRegistrationId(String registrationId) {
        preferences.edit().putString("device_registration_id", registrationId).apply();
        return this;
    }
}
