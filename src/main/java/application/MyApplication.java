/*
 * Application subclass that sets up process-wide state when the app starts and serves it to the
 * rest of the program through static fields and getInstance(). attachBaseContext runs first and
 * picks the UI language. onCreate then stores the singleton, starts remote config, crash reporting
 * and the chat SDK, reads the version code and handles the first run. It applies the stored server
 * addresses, builds the geofence helper and initialises the Ixsanex SDK. Most other methods are
 * thin wrappers over SharedDatabase keys. sendLogsToServer posts a formatted log through
 * RestService, and this class receives the callback for that upload.
 */
package application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.model.AuthData;
import com.ixsanex.sdk.model.DeploymentType;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tapadoo.alerter.Alerter;

import constants.Constants;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import rewards.GoogleApiGeofenceHelper;

import utilities.AppUtility;

import utils.LocaleHelper;
import utils.SharedDatabase;

public class MyApplication extends MultiDexApplication implements RestCallback
{

    /**
     * Set in onCreate; getInstance() and every static helper that calls it return null before
     * then, including during attachBaseContext.
     */
    public static MyApplication appInstance;

    public static final String PACKAGE_NAME="com.evvario.flab";

    /**
     * Holds the application object itself, assigned in onCreate, so getContext() outlives any
     * activity.
     */
    public static Context context;

    /**
     * Stays 0 if the package lookup in onCreate fails; isAppFirstRun stores whatever value it
     * holds at that moment.
     */
    public static int appVersionCode;

    public static MyApplication instance;

    public static String TAG = MyApplication.class.getSimpleName();

    public static SharedPreferences preferences;

    public SharedPreferences responsePreference;

    /**
     * Pattern gives year-month-day and a 24-hour time down to the second, with the English locale
     * fixing the digit and separator forms whatever the device language.
     */
    @NonNull
    public SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Both stay null until useStoredServers or a setter finds a non-blank stored value.
     */
    public String BASE_URL, IMG_BASE_URL;

    @Nullable
    public String selectedBaseURL;

    public GoogleApiGeofenceHelper googleGeofenceHelper;

    /**
     * Returns false when there is no active network, and also when one exists but is not yet
     * connected.
     */
    public static boolean isInternetConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns the SIM's country code as the telephony service reports it, which can be empty with
     * no SIM; it returns null only when the service itself is unavailable.
     */
    public static String getCountryISOCode()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            return telephonyManager.getSimCountryIso();
        }
        return null;
    }

    /**
     * Uppercases the first letter after the start or after any whitespace; non-letters pass
     * through without clearing the flag, so "samsung galaxy s10" becomes "Samsung Galaxy S10" and
     * "1st place" becomes "1St Place".
     */
    public static String capitalize(@NonNull String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            }
            else if (Character.isWhitespace(c))
            {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Info: Date - Android Version - Device Info - Log Message
     *
     * @return string for log info
     */
    public StringBuilder prepareLogStatement(String logString)
    {
        // The log header is the timestamp, API level and device name on separate lines, and the
        // caller's text follows with no trailing newline.
        String apiVersion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceInfo = getDeviceName();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(logDateFormat.format(new Date()));
        stringBuilder.append("\n");
        stringBuilder.append("Android Version-");
        stringBuilder.append(apiVersion);
        stringBuilder.append("\n");
        stringBuilder.append("Device_Info-");
        stringBuilder.append(deviceInfo);
        stringBuilder.append("\n");

        return stringBuilder.append(logString);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Ends the process before any other setup when the build's product name contains "sdk",
        // optionally with underscores on either side.
        if (Build.PRODUCT.matches(".*_?sdk_?.*"))
        {
            System.exit(0);
        }

        // Must come before initFireBaseConfig, which passes getInstance() to
        // AppUtility.getAppVersion.
        appInstance = (MyApplication) getApplicationContext();
        context = this;
        initFireBaseConfig();

        responsePreference = getSharedPreferences("response_pref", Context.MODE_PRIVATE);

        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlytics);

        initialiseFreshChatSupport();

        try
        {
            // Read before isAppFirstRun so the first-run branch can store the real version code.
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (isAppFirstRun())
        {
            // Clear the launcher badge count on first run.
            ShortcutBadger.removeCount(MyApplication.this);
        }

        // Assigned only here, so the static field is null for any code that reads it earlier in
        // onCreate.
        preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

        // The stored server choices are the app's addresses from the process's start, whichever
        // screen it opens first (the launcher, a push, a notification's screen).
        useStoredServers();

        initializeGeofenceGoogleApiHelper();

        IxsanexManager.initialize(
                DeploymentType.PRODUCTION,
                new AuthData("YOUR_IXSANEX_CLIENT_ID", "YOUR_IXSANEX_CLIENT_SECRET"),
                this
        );
    }

    /**
     * Uses the application context so the helper does not hold on to any activity.
     */
    private void initializeGeofenceGoogleApiHelper()
    {
        // initiate googleGeofenceHelper class
        googleGeofenceHelper = new GoogleApiGeofenceHelper(getApplicationContext());
    }

    /**
     * Reads the field through the singleton, not this, which is the same object once onCreate has
     * run.
     */
    public GoogleApiGeofenceHelper getGeofenceGoogleApiHelper()
    {
        return getInstance().googleGeofenceHelper;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // Installed before anything else, since the locale code below may need classes from
        // secondary dex files.
        MultiDex.install(this);

        // The choice follows the system-wide locale, not any in-app setting; any language not
        // listed below falls back to English. Traditional Chinese for Taiwan keeps its region.
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        // For example zh-TW becomes "zh-rTW", zh-CN stays "zh", and Indonesian arrives as "in"
        // because that is the code Java's Locale reports for it.
        String language = systemLocale.getLanguage().equals("zh") && systemLocale.getCountry().equals("TW") ? "zh-rTW" : systemLocale.getLanguage();

        switch (language) {
            case "en":
                LocaleHelper.setLocale(base,"en");
                super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
                break;
            case "ja":
                LocaleHelper.setLocale(base,"ja");
                super.attachBaseContext(LocaleHelper.onAttach(base, "ja"));
                break;
            case "hi":
                LocaleHelper.setLocale(base,"hi");
                super.attachBaseContext(LocaleHelper.onAttach(base, "hi"));
                break;
            case "ko":
                LocaleHelper.setLocale(base,"ko");
                super.attachBaseContext(LocaleHelper.onAttach(base, "ko"));
                break;
            case "in":
                LocaleHelper.setLocale(base,"in");
                super.attachBaseContext(LocaleHelper.onAttach(base, "in"));
                break;
            case "th":
                LocaleHelper.setLocale(base,"th");
                super.attachBaseContext(LocaleHelper.onAttach(base, "th"));
                break;
            case "zh":
                LocaleHelper.setLocale(base,"zh");
                super.attachBaseContext(LocaleHelper.onAttach(base, "zh"));
                break;

            case "vi":
                LocaleHelper.setLocale(base,"vi");
                super.attachBaseContext(LocaleHelper.onAttach(base, "vi"));
                break;
            case "zh-rTW":
                LocaleHelper.setLocale(base,"zh-rTW");
                super.attachBaseContext(LocaleHelper.onAttach(base, "zh-rTW"));
                break;


            default:
                LocaleHelper.setLocale(base,"en");
                super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
                break;
        }
    }

    /**
     * The config allows attachments from both the camera and the gallery, and it must be
     * initialised before any chat screen opens.
     */
    private void initialiseFreshChatSupport()
    {
        String appId;
        String appKey;

        appId = "YOUR_FRESHCHAT_APP_ID";
        appKey = "YOUR_FRESHCHAT_APP_KEY";
        FreshchatConfig freshchatConfig = new FreshchatConfig(appId, appKey);
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
    }

    /**
     * Not idempotent: the first call ever returns true and clears the flag, so every later call,
     * even in the same process, returns false. Only that first call also resets
     * first_time_dashboard and records appVersionCode.
     */
    public static boolean isAppFirstRun()
    {
        if (SharedDatabase.getInstance(getInstance()).getPreferenceValue("first_run", true))
        {
            SharedDatabase.getInstance(getInstance()).setPreferenceValue("first_run", false);
            SharedDatabase.getInstance(getInstance()).setPreferenceValue("first_time_dashboard", false);
            SharedDatabase.getInstance(getInstance()).setPreferenceValue("app_version_code", appVersionCode);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Nullable
    public String getUrl()
    {
        // Returns the raw stored server, or an empty string when none has been chosen.
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("SELECTED_SERVER", "");
    }

    /**
     * The stored SELECTED_SERVER and SELECTED_IMAGE_SERVER become the application's and Constants'
     * addresses; a blank choice leaves its address as it is.
     */
    public void useStoredServers()
    {
        SharedDatabase database = SharedDatabase.getInstance(this);
        String server = database.getPreferenceValue("SELECTED_SERVER", "");
        String imageServer = database.getPreferenceValue("SELECTED_IMAGE_SERVER", "");
        // Values made only of whitespace count as blank here, so they never replace an address.
        if (!server.trim().isEmpty())
        {
            setBaseUrl(server);
            // Constants fields are static, so any code that reads them later in the process sees
            // the stored server.
            Constants.BASE_URL_OF_SERVICES = server;
        }
        if (!imageServer.trim().isEmpty())
        {
            setImgBaseUrl(imageServer);
            Constants.REWARDS_IMG_BASE_URL = imageServer;
        }
    }

    public String getBaseUrl()
    {
        return BASE_URL;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.BASE_URL = baseUrl;
    }

    public String getImgBaseUrl()
    {
        return IMG_BASE_URL;
    }

    public void setImgBaseUrl(String imgBaseUrl)
    {
        IMG_BASE_URL = imgBaseUrl;
    }

    /**
     * Does nothing unless both a login token and a selected server are stored, so logs are sent
     * only after the user has signed in.
     */
    public void sendLogsToServer(String log)
    {
        String token = SharedDatabase.getInstance(getInstance()).getPreferenceValue("token", "");
        if (token.trim().equalsIgnoreCase(""))
        {
            return;
        }

        selectedBaseURL = SharedDatabase.getInstance(getInstance()).getPreferenceValue("SELECTED_SERVER", "");

        if (selectedBaseURL.trim().equals(""))
        {
            return;
        }

        // Turns the service address into the logging address; every "v5/" is replaced, so
        // ".../api/v5/" becomes ".../api/logging/android/".
        selectedBaseURL = selectedBaseURL.replace("v5/", "logging/android/");

        final StringBuilder stringBuilder = prepareLogStatement(log);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), stringBuilder.toString());

        if (selectedBaseURL != null)
        {
            // Posts the body as plain text with the SEND_LOG mode, and its result is routed back
            // to onSuccess or onFailure on this object.
            RestService.getInstance(MyApplication.this).sendLogs(selectedBaseURL, token, body, new MyCallback<>(appInstance, MyApplication.this, false,
                    GlobalVariables.SERVICE_MODE.SEND_LOG));
        }
    }

    /**
     * For example, manufacturer "motorola" with model "moto g" gives "Motorola moto g", while a
     * model that already starts with the manufacturer, matched case-sensitively, is returned alone
     * in capitalized form.
     */
    public String getDeviceName()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else if (manufacturer.equalsIgnoreCase("HTC"))
        {
            // make sure "HTC" is fully capitalized.
            return "HTC " + model;
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * Builds a new map on each call, so the token and the Accept-Language value, such as "ja",
     * reflect whatever is stored and the default locale at that moment.
     */
    public HashMap<String, String> getHeaderMap()
    {
        HashMap<String, String> headerMap = new HashMap<>();

        headerMap.put("Authorization", getAuthToken());
        headerMap.put("Accept-Language", Locale.getDefault().getLanguage());

        return headerMap;
    }

    @Nullable
    public String getAuthToken()
    {
        // Formats "Token " and the stored token with a space between and after them; with no
        // stored token the value is just that prefix and the spaces.
        return String.format("%s %s ", "Token ", SharedDatabase.getInstance(getInstance()).getPreferenceValue("token", ""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Synchronized only guards the read itself; the field is written once in onCreate on the main
     * thread.
     */
    public static synchronized MyApplication getInstance()
    {
        return appInstance;
    }

    public static void printLog(Context context)
    {
        // mkdir creates only the last directory level, so the parent path must already exist.
        File mediaStorageDir = new File("/sdcard/flabLog");
        if (!mediaStorageDir.exists())
        {
            mediaStorageDir.mkdir();
        }
        String cmd = "logcat -f " + new File(mediaStorageDir,"weightloss") + " -v time *:V";
        try
        {
            // Starts a separate logcat process that writes verbose, time-stamped output to the
            // file. The call returns at once, and the logcat process is neither waited for nor
            // stopped here.
            Runtime.getRuntime().exec(cmd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void setSHealthStatus(boolean selected)
    {
        SharedDatabase.getInstance(getInstance()).setPreferenceValue("is_s_hea_l_th_selected", selected);
    }

    public boolean isShealthSelected()
    {
        // Reads the same key as isShealthEnabled, so the two always return the same value.
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("is_s_hea_l_th_selected", false);
    }

    public void setShealthConnectionStatus(boolean selected)
    {
        SharedDatabase.getInstance(getInstance()).setPreferenceValue("is_s_health_connected", selected);
    }

    public boolean isShealthConnected()
    {
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("is_s_health_connected", false);
    }

    public void setShealthDisconnected(boolean selected)
    {
        SharedDatabase.getInstance(getInstance()).setPreferenceValue("s_health_disconnected", selected);
    }

    public boolean isShealthEnabled()
    {
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("is_s_hea_l_th_selected", false);
    }

    public void setIxsanexSelected(boolean isIxsanexSelected)
    {
        SharedDatabase.getInstance(getInstance()).setPreferenceValue("KEY_IXSANEX_SELECTED", isIxsanexSelected);
    }

    public boolean getIsIxsanexSelected()
    {
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("KEY_IXSANEX_SELECTED", false);
    }

    /**
     * Stores the date string exactly as given, and getLastStepsPostedDate returns an empty string
     * until it has been set.
     */
    public void setLastStepsPostedDate(String lastStepsPostedDate)
    {
        SharedDatabase.getInstance(getInstance()).setPreferenceValue("last_st_e_ps_posted_on", lastStepsPostedDate);
    }

    @Nullable
    public String getLastStepsPostedDate()
    {
        return SharedDatabase.getInstance(getInstance()).getPreferenceValue("last_st_e_ps_posted_on", "");
    }

    public void showAlerter(@NonNull Activity activity, int colorRes, String title, String text)
    {
        // With no activity nothing is shown. Otherwise the banner stays for 5000 ms unless it is
        // swiped away, and colorRes must be a color resource id, not a color value.
        if (activity != null)
        {
            Alerter.create(activity)
                    .setTitle(title)
                    .setText(text)
                    .setDuration(5000L)
                    .enableIconPulse(true)
                    .setBackgroundColorRes(colorRes)
                    .enableSwipeToDismiss()
                    .show();
        }
    }

    public void initFireBaseConfig()
    {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("force_update_required", false);
        defaults.put("force_update_current_version", AppUtility.getAppVersion(getInstance()));
        defaults.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.evvario.bridgestone");

        // The defaults apply until a fetch is activated; the default current version is this
        // build's own version.
        remoteConfig.setDefaults(defaults);

        long cacheExpiration = 60;
        // Runs asynchronously with a 60-second cache. Fetched values take effect only after
        // activateFetched on success, so reads made earlier in this launch still see the defaults
        // or values activated before.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(task ->
        {
            if (task.isSuccessful())
            {
                remoteConfig.activateFetched();
            }
        });
    }

    /**
     * Responses to the log upload arrive here, and nothing is done with them.
     */
    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE serviceMode)
    {

    }

    /**
     * A failed log upload ends here without a retry or any report.
     */
    @Override
    public void onFailure(Call call, Throwable throwable, GlobalVariables.SERVICE_MODE serviceMode)
    {

    }

}
