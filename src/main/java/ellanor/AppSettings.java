/*
 * Reads and writes the user's height, last weight and two one-time guide flags in SharedDatabase.
 * Each call fetches the SharedDatabase instance again, and the stored value is keyed by a fixed
 * string.
 */
package ellanor;

import android.content.Context;

import utils.SharedDatabase;

/**
 * The user's height (m) and last weight (kg), 0 meaning not set, and the one-time guide flags,
 * kept in the app's shared preferences.
 */
public class AppSettings {

    /**
     * Returns 0 when no height was ever saved, so callers treat 0 as not set.
     */
    public static float getHeight(Context context) {
        return SharedDatabase.getInstance(context).getPreferenceValue("height", 0f);
    }

    public static void setHeight(Context context, float height) {
        SharedDatabase.getInstance(context).setPreferenceValue("height", height);
    }

    /**
     * Returns 0 until a weight is saved, with the same meaning as for height.
     */
    public static float getLastWeight(Context context) {
        return SharedDatabase.getInstance(context).getPreferenceValue("last_weight", 0f);
    }

    public static void setLastWeight(Context context, float weight) {
        SharedDatabase.getInstance(context).setPreferenceValue("last_weight", weight);
    }

    /**
     * Returns false until the flag is first set, so the guide counts as not yet shown.
     */
    public static boolean getIsHelpShown(Context context) {
        return SharedDatabase.getInstance(context).getPreferenceValue("is_help_shown", false);
    }

    public static void setIsHelpShown(Context context, boolean isHelpShown) {
        SharedDatabase.getInstance(context).setPreferenceValue("is_help_shown", isHelpShown);
    }

    public static boolean getIsSleepGuideShown(Context context) {
        return SharedDatabase.getInstance(context).getPreferenceValue("is_sleep_guide_shown", false);
    }

    public static void setIsSleepGuideShown(Context context, boolean isSleepGuideShown) {
        SharedDatabase.getInstance(context).setPreferenceValue("is_sleep_guide_shown", isSleepGuideShown);
    }
}
