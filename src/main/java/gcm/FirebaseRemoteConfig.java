package gcm;

import android.content.Context;

import utilities.AppUtility;

/**
 * The app-update check: when the remote config asks for an update and names a version above the
 * installed one, the listener gets the store address. MyApplication.initFireBaseConfig sets the
 * defaults and fetches the remote values.
 */
public class FirebaseRemoteConfig {

    private static final String KEY_UPDATE_REQUIRED = "force_update_required";
    private static final String KEY_CURRENT_VERSION = "force_update_current_version";
    private static final String KEY_STORE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static FirebaseRemoteConfig with(Context context) {
        return new FirebaseRemoteConfig(context);
    }

    public FirebaseRemoteConfig onUpdateNeeded(OnUpdateNeededListener listener) {
        this.onUpdateNeededListener = listener;
        return this;
    }

    public void check() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        if (onUpdateNeededListener == null || !remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            return;
        }
        String requiredVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
        if (compareVersions(requiredVersion, AppUtility.getAppVersion(context)) > 0) {
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_STORE_URL));
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "2.10" is above "2.9".
     */
    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
