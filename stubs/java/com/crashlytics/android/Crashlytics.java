// Stand-in for Crashlytics: nothing is sent anywhere; once started through Fabric and not disabled, it writes its logs to logcat.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics started;
    private static volatile String userEmail;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Called by Fabric.with. */
    public void start() {
        started = this;
    }

    private static boolean enabled() {
        Crashlytics crashlytics = started;
        return crashlytics != null && !crashlytics.core.isDisabled();
    }

    public static void log(String message) {
        if (enabled()) {
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        if (enabled()) {
            Log.w(TAG, "non-fatal", throwable);
        }
    }

    /** Kept in memory only: the stand-in has no reports to attach it to. */
    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
