// Stand-in for the Applozic chat SDK entry point: keeps the app key and push registration id locally.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;

public class Applozic {

    private final Context context;
    private final SharedPreferences preferences;

    private Applozic(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("applozic_settings", Context.MODE_PRIVATE);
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
        return MobiComUserPreference.getInstance(context).getDeviceRegistrationId();
    }
}
