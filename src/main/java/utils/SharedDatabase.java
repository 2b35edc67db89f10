/*
 * Persists user, tracker and feature settings as key/value pairs in one private SharedPreferences
 * file, shared through a lazily created singleton. Callers get the instance with getInstance, then
 * read or write through typed getPreferenceValue/setPreferenceValue overloads whose keys come from
 * SharedDatabaseKeys. Every write goes through the single editor field and is applied at once, so
 * no separate commit step is needed. The file name is the string held by SharedDatabaseKeys.TOKEN,
 * so every instance reads and writes the same store.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedDatabase {

    /**
     * Backing store for all reads; every getter and the editor below refer to this one file.
     */
    public SharedPreferences sharedPreferences = null;
    /**
     * One editor serves all writes, and each setter calls apply on it immediately after its
     * change, so no edit stays pending between calls.
     */
    public SharedPreferences.Editor editor;
    /**
     * Cached singleton. It is set on the first getInstance call and returned unchanged afterwards,
     * so the Context passed on later calls is ignored.
     */
    public static SharedDatabase mSharedDatabase = null;

    public SharedDatabase(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SharedDatabaseKeys.TOKEN, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

    /**
     * The null check and the assignment are not synchronized, so two threads calling this at the
     * same time can each build an instance; the last one assigned is the one cached.
     */
    public static SharedDatabase getInstance(Context context) {
        if (null != mSharedDatabase)
            return mSharedDatabase;
        return mSharedDatabase = new SharedDatabase(context);
    }

    public boolean containsPreferenceKey(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * Java picks the overload from the type of the default argument: getPreferenceValue(key, 0)
     * reads an int and getPreferenceValue(key, 0L) reads a long. SharedPreferences throws
     * ClassCastException if the key was stored with a different type, so reads and writes of a key
     * must use the same type.
     */
    public String getPreferenceValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Clears every key in the file, not just one, including the stored token and profile fields.
     */
    public void removePreference() {
        editor.clear().apply();
    }

    public void removePreferenceValue(String key) {
        editor.remove(key).apply();
    }

    public void setPreferenceValue(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after this already sees the new value.
        editor.putString(key, value).apply();
    }

    public boolean getPreferenceValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setPreferenceValue(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public int getPreferenceValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void setPreferenceValue(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public long getPreferenceValue(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void setPreferenceValue(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public float getPreferenceValue(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void setPreferenceValue(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    /**
     * The string values, not the constant names, are what is stored on disk. Changing a value
     * makes earlier data under the old key unreachable, and several values are spelled differently
     * from their constant names.
     */
    public static class SharedDatabaseKeys {

        public static final String IS_SHEALTH_ENABLED = "is_shealth_enabled";
        public static final String LAST_SYNC_DATE = "last_sync_date";
        public static final String SERVICE_END_TIME = "service_end_time";
        public static final String SERVICE_START_TIME = "service_start_time";
        public static final String SUBSCRIBED_TO_RECORDING_API = "subscription_done";
        public static final String IS_XAOMI_SELECTED = "is_xaomi_selected";
        public static final String IS_XAOMI_CONNECTED = "is_xaomi_connected";
        public static final String SLEEP_FINISH_TIME_HOUR = "sleep_finish_hour";
        public static final String SLEEP_FINISH_TIME_MINS = "sleep_finish_mins";
        public static final String SLEEP_TRACKER_STATUS = "sleep_tracker_status";
        public static final String ALLOW_SLEEP_ACTIVITIES = "allow_sleep_activities";
        public static final String ALLOW_CHAT_WITH_EXPERT = "allow_chat_with_expert";
        public static final String ALLOW_USER_EVENT_CREATION = "allow_user_event_creation";
        public static final String IS_DEVICE_MOVEMENT_SERVICE_RUNNING = "is_device_movement_service_running";
        public static final String IS_SLEEP_SERVICE_RUNNING = "is_sleep_service_running";
        public static final String FIRST_TIME_DASHBOARD = "first_time_dashboard";
        public static final String FIRST_TIME_IXSANEX = "first_time_ixsanex";
        public static final String MENU_IMAGE_URL = "menu_image_url";
        public static final String FACILITY_CHECKIN_ENABLE = "facility_checkin_enabled";
        public static final String IS_SHEALTH_SELECTED = "is_s_hea_l_th_selected";
        public static final String IS_S_HEALTH_DELETED = "s_health_disconnected";
        public static final String IS_SHEALTH_CONNECTED = "is_s_health_connected";
        public static final String GFIT_SAVED_ON_SERVER = "gfit_saved_on_server";
        public static final String JSON_DIRECTORY = "json_of_directo_ry";
        public static final String LAST_STEPS_POSTED_DATE = "last_st_e_ps_posted_on";
        public static final String SHOW_HEALTH_STATS_ON_BOARDING = "show_healthstats_onboarding";
        public static final String SLEEP_TIME = "sleep_tmie";
        public static final String SLEEP_TIME_HOUR = "sleep_hour";
        public static final String SLEEP_TIME_MINS = "sleep_mins";
        public static final String HEALTH_STATS = "health_stat";
        public static final String MANUAL_CAPTURE_ENABLED = "manual_capture_enabled";
        public static final String IS_ACTIVITY_TRACKER_CONNECTED = "is_activity_tracker_connected";
        public static final String ADDRESS = "address";
        public static final String TEAM = "team";
        public static final String ORGANISATION = "organisation";
        public static final String EMAIL = "email";
        public static final String LAST_NAME = "last_name";
        public static final String FIRST_NAME = "first_name";
        public static final String IS_RUNNING_CHALLENGE_AVAILABLE = "is_Running_challenge_available";
        public static final String IS_STEP_CHALLENGE_AVAILABLE = "isStep_challange_available";
        public static final String IS_WEIGHTLOSS_CHALLENGE_AVAILABLE = "isWeightLoss_challange_available";
        /**
         * Besides being a key, this string is also the name of the preferences file opened in the
         * constructor.
         */
        public static final String TOKEN = "token";
        public static final String PROFILE_PIC_URL = "profile_pic";
        public static final String DASHBOARD_TYPE = "dashboard_type";
        public static final String APPLOZIC_APPLICATION_KEY = "applozic_key";
        public static final String PK = "pk_value_of_user";
        public static final String IS_APP_FIRST_RUN = "first_run";
        public static final String DISPLAY_ACTIVITY_TRACKERS = "display_activity_trackers";
        public static final String ACCELEROMETER_ENABLED = "is_accelerometer_enabled";
        public static final String GOOGLE_FIT_ENABLED = "is_googlefit_enabled";
        public static final String SELECTED_TRACKER = "selected_tracker";
        public static final String HAS_CONNECTED_TRACKER = "has_connected_tracker";
        public static final String SHOW_STEP_SYNC_DIALOG = "show_step_sync_dialog";
        public static final String HIDE_CONNECTED_APPS = "hides_connected_apps";
        public static final String SHEALTH_SAVED_ON_SERVER = "shealth_saved_on_server";
        public static final String FITNESS_MANTRA = "fitness_mantra";
        public static final String IS_FACILITY_UPDATED = "isFacilityUpdated";
        public static final String KEY_IXSANEX_SELECTED = "KEY_IXSANEX_SELECTED";
        public static final String IXSANEX_LOGIN_INTERRUPTED = "ixsanex_login_interrupted";
        public static final String APP_VERSION = "app_version_code";
        public static final String SHOW_REWARDS = "show_rewardz";
        public static final String REWARDS_GEOFENCE_SERVICE = "rewards_geofence_service";
        public static final String MAX_POINTS_AWARDED = "max_points_awarded";
        public static final String SELECTED_SERVER="SELECTED_SERVER";
        public static final String SELECTED_IMAGE_SERVER="SELECTED_IMAGE_SERVER";

    }
}
