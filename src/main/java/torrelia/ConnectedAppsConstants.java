package torrelia;

import application.MyApplication;

import utils.SharedDatabase;

/**
 * Keys and callback addresses of the connectable trackers. They are filled from the services/keys/
 * reply, and stay empty until it arrives.
 */
public class ConnectedAppsConstants {
    public static String FITBIT_APP_CLIENT_KEY = "";
    public static String FITBIT_APP_CLIENT_SECRET = "";
    public static String FITBIT_APP_CONSUMER_KEY = "";
    public static String FITBIT_APPCALLBACK = "";
    public static String RUNKEEPER_CLIENT_KEY = "";
    public static String RUNKEEPER_SECRET_KEY = "";
    public static String RUNKEEPER_CALLBACK_URL = "";
    public static String STRAVA_CLIENT_KEY = "";
    public static String STRAVA_SECRET_KEY = "";
    public static String STRAVA_CALLBACK_URL = "";
    public static String MISFIT_CLIENT_KEY = "";
    public static String MISFIT_SECRET_KEY = "";
    public static String MISFIT_CALLBACK_URL = "";
    public static String GARMIN_AUTH_URL = "";
    public static String IXSANEX_CLIENT_KEY = "";
    public static String IXSANEX_SECRET_KEY = "";
    public static String POLAR_CLIENT_KEY = "";
    public static String POLAR_SECRET_KEY = "";
    public static String POLAR_CALLBACK_URL = "";

    /** A tracker's sign-in address; a SIGN_IN_SERVER setting takes the place of its scheme and host's root. */
    public static String signInUrl(String url) {
        String server = SharedDatabase.getInstance(MyApplication.getInstance()).getPreferenceValue("SIGN_IN_SERVER", "");
        return server.trim().isEmpty() ? url : server + url.substring(url.indexOf("://") + 3);
    }
}
