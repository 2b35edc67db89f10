/*
 * Hosts the signed-in home screen: a drawer-driven container that swaps dashboard and feature
 * fragments, connects the selected step tracker, uploads steps and sleep data, and renders the
 * server's dashboard reply. Control usually runs from refresh() or setTrackerInformation() to a
 * tracker client (the Fit client, the S-Health store or FetchIxsanexSteps), then to an
 * OnStepsFetchComplete callback, a step upload and callDashboardAPI(). The reply reaches
 * updateUI(), which opens the dashboard fragment for the challenge type and calls verifyTracker()
 * again. refreshCounter, shared by all these paths, limits how often a dashboard reply may
 * reconnect a tracker, and isActivityRunning confines dialogs and fragment switches to the resumed
 * period. Server replies arrive either as LiveData from MainViewModel or through
 * onSuccess/onFailure keyed by SERVICE_MODE, and much state persists through
 * SharedDatabase preference keys that later passes read back.
 */
package dashboard;

import activity.ChangePasswordActivity;
import activity.LoginActivity;
import activity.TargetAnimationFragment;
import activity.WebpageFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import application.MyApplication;

import chat.ApplozicFragment;

import checkin.FacilityClickListener;
import checkin.FragmentCheckin;
import checkin.HealthCheckinActivity;
import checkin.ListForSelectedFacility;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.gson.Gson;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.evvario.ihp.R;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import torrelia.ConnectTrackerFragment;

import constants.Constants;

import directory.DirectoryFragment;

import events.AddEventsActivity;
import events.EventMapActivity;

import fitness.FetchIxsanexSteps;
import fitness.FetchFitDailySteps;
import fitness.FetchFitFakeSteps;
import fitness.FetchFitHistorySteps;
import fitness.FetchMiFitDailySteps;
import fitness.FetchSHealthSteps;
import fitness.OnStepsFetchComplete;
import fitness.OnTrackerDisconnect;

import fragment.LocalNavigationDrawerFragment;
import fragment.LocalSettingsFragment;

import gcm.FirebaseRemoteConfig;
import gcm.RegistrationIntentService;

import healthstats.HealthStatsActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import leaderboard.LeaderBoardFragment;

import me.leolin.shortcutbadger.ShortcutBadger;

import misync.NotifyWorker;

import model.ConfigureSleepTrackerModel;
import model.DashboardDataModelNew;
import model.SleepActivityDataModel;
import model.Steps;
import model.UploadStepScreenshotModel;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.views.DuoMenuView;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

import notifications.NotificationFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import welmelin.ActivityHistoryFragment;
import welmelin.ProfileActivity;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import rewards.RewardsFragment;
import rewards.RewardzOnMapActivity;

import sleep.db.AppDatabase;
import sleep.ui.CheckMovementActivity;
import sleep.ui.SleepGuideDialogFragment;
import sleep.utils.SleepTrackerHelper;

import utilities.AppUtility;
import utilities.CalendarUtility;
import utilities.CenteredTitleToolbar;

import utils.BaseActivity;
import utils.ImageCompression;
import utils.PermissionUtil;
import utils.Resource;
import utils.SharedDatabase;
import utils.Status;

import viewmodel.MainViewModel;

import ellanor.AppSettings;

public class MainActivity extends BaseActivity implements LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks, RestCallback,
        OnDashboardRefresh, PermissionUtil.PermissionGrantListener, OnStepsFetchComplete, OnTrackerDisconnect, FirebaseRemoteConfig.OnUpdateNeededListener, FacilityClickListener.OnFacilityNameClick {

    /**
     * Request code for the Google Fit connection resolution started in buildFitnessClient;
     * onActivityResult matches it to clear authInProgress and, once the user agreed, connect the
     * client again.
     */
    public static final int REQUEST_OAUTH = 1;
    public static final String TAG = "TAG";
    /**
     * Passed to PermissionUtil for the location request; when granted, onPermissionGranted takes
     * its else branch and starts the Fit subscription chain with subscribeToCalories.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 100;

    /**
     * Same pattern as yyyyMMdd; the two are used interchangeably below to build and shift
     * yyyy-MM-dd date strings.
     */
    public static final SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Static Fit client that every buildFitnessClient call replaces; the subscribe, fetch and
     * disconnect methods all use whichever instance was built last.
     */
    public static GoogleApiClient mClient;
    /**
     * Static drawer layout, assigned in onCreate and used by setupLeftNavigation.
     */
    public static DuoDrawerLayout mDuoDrawerLayout;
    public static CenteredTitleToolbar mToolbar;
    public static DuoDrawerLayout drawerLayout;
    /**
     * Set in onCreate and returned by getInstance; it stays null until the first onCreate has run.
     */
    public static MainActivity mainActivity;
    public static SimpleDateFormat ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat formatter_t_z = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
    public MainViewModel mainViewModel;
    /**
     * Shown and hidden by the isLoading observer that callDashboardAPI registers.
     */
    public ContentLoadingProgressBar progressLayout;
    public FragmentTransaction transaction;
    public TargetAnimationFragment animationFragment;
    /**
     * Date last sent to the dashboard API; the dashboard fragments are created with it so they
     * show that same day.
     */
    public String totalPointsDate = "";
    /**
     * True only between onResume and onPause/onStop. Dialogs, the target animation and the
     * JSON-driven dashboard switch in updateUI and onSuccess run only while it is set.
     */
    public boolean isActivityRunning = false;
    /**
     * Created in the S-Health onConnected callback; mPermissionListener and disconnectShealth use
     * it, so both depend on that callback having run first.
     */
    public FetchSHealthSteps mReporter;
    public DuoDrawerToggle mDuoDrawerToggle;
    public DuoMenuView mDuoMenuView;
    public LocalNavigationDrawerFragment navigationDrawerFragment;
    /**
     * Set before the Fit resolution screen is launched and cleared when its REQUEST_OAUTH result
     * comes back, so repeated connection failures do not stack more resolution screens.
     */
    public boolean authInProgress = false;
    /**
     * Tracker name from the last dashboard reply; postScreenshot sends it as service_name, and
     * onFailure runs setTrackerInformation with it again.
     */
    public String trackerName = "";
    /**
     * Cleared when a bulk or fake step upload fails and set again when one succeeds. The
     * daily-steps success branch advances the last posted date only while it is true, so after a
     * failed history upload the old anchor is kept for the next bulk sync.
     */
    public boolean shouldUpdateLastPostedDate = true;
    /**
     * Created by buildSHealthClient on each connect and disconnected by disconnectShealth.
     */
    public HealthDataStore mStore;
    /**
     * Counts dashboard replies since the last reset: the callDashboardAPI observer adds one and
     * updateUI adds another, and setTrackerInformation reconnects only below 2 (below 1 for the
     * other trackers). onPause, onBackPressed and drawer item 0 reset it to 0; onRefresh sets it
     * to 1. Example: after a reset the first reply makes it 1, so a googlefit tracker reconnects;
     * updateUI then makes it 2, and its own verifyTracker call no longer reconnects.
     */
    public int refreshCounter = 0;
    /**
     * Created in onCreate; it reports results through this activity's PermissionGrantListener
     * methods.
     */
    public PermissionUtil permissionUtil;
    /**
     * Used both as the unique work name and as the tag, so isWorkScheduled and the REPLACE enqueue
     * refer to the same periodic job.
     */
    public String WORK_MANAGER_TAG = "MiFitWorkManager";
    /**
     * Gson JSON of the last dashboard model; updateUI and the dashboard success branch parse it
     * again as a JSONObject, and getDashboardResponse hands it to other code.
     */
    public String dashboardResponse = "";
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Guards showTargetAnimation so only one animation fragment is on screen at a time; the
     * delayed removal clears it.
     */
    public boolean animateFlag = false;
    /**
     * Armed by showExitPopup for 2000 ms; a second back press inside that window lets the activity
     * close.
     */
    public boolean doubleBackToExitPressedOnce = false;
    /**
     * Handed to the image picker as its list of already-selected images.
     */
    public ArrayList<Image> images = new ArrayList<>();

    /**
     * Receives the result of the S-Health permission request made in onConnected. Any denied key
     * shows the notice dialog; otherwise the connection is flagged and the reporter starts its
     * regular fetch. It relies on mReporter having been created in onConnected before the request
     * was made.
     */
    public final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener =
            new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(@NonNull HealthPermissionManager.PermissionResult result) {
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        showPermissionAlarmDialog();
                    } else {
                        MyApplication.getInstance().setShealthConnectionStatus(true);
                        mReporter.start();
                    }
                }
            };
    /**
     * Kept so that the dialog's OK button can call resolve on the same error that was shown.
     */
    public HealthConnectionErrorResult mConnError;
    /**
     * Permission keys built in buildSHealthClient (step count, read); onConnected checks and
     * requests exactly this set.
     */
    public Set<HealthPermissionManager.PermissionKey> mKeySet;

    /**
     * Receives the S-Health store connection that buildSHealthClient starts. On connect it posts
     * the tracker access token once and makes sure the read permission is held. It then either
     * fetches history from the last posted date or starts the regular reporter.
     */
    public final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
            mReporter = new FetchSHealthSteps(MainActivity.this, mStore);
            MyApplication.getInstance().setIxsanexSelected(false);
            try {
                // A true value (the default) means the access token still has to be posted. It is
                // set to false after posting and back to true on disconnect, so the token is
                // posted once per connection.
                boolean isShealthPostedOnServer = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("shealth_saved_on_server", true);
                if (isShealthPostedOnServer) {
                    postAccessTokenApi("s_health");
                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("shealth_saved_on_server", false);
                }

                // Check whether the permissions that this application needs are acquired
                Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);
                if (resultMap.containsValue(Boolean.FALSE)) {
                    // Request the permission for reading step counts if it is not acquired
                    pmsManager.requestPermissions(mKeySet, MainActivity.this)
                            .setResultListener(mPermissionListener);

                } else {
                    MyApplication.getInstance().setShealthConnectionStatus(true);
                    // Bulk history is fetched only when the last posted date is before today; when
                    // it equals today, the reporter's regular start runs instead. Example: an
                    // anchor of yesterday fetches history from yesterday to today.
                    if (isAvailableForBulkStepsPost()) {
                        String anchorDate = MyApplication.getInstance().getLastStepsPostedDate();
                        if (anchorDate != null && !anchorDate.trim().equalsIgnoreCase(""))
                            mReporter.startFetchingHistorySteps(anchorDate, yyyyMMdd.format(new Date()));
                    } else {
                        mReporter.start();
                    }
                }
            } catch (Exception e) {
                MyApplication.getInstance().setShealthConnectionStatus(false);
            }

        }

        @Override
        public void onConnectionFailed(@NonNull HealthConnectionErrorResult error) {
            // The failure dialog appears only while the activity is resumed; the error is logged
            // to the server either way.
            if (isActivityRunning) {
                showConnectionFailureDialog(error);
            }
            MyApplication.getInstance().sendLogsToServer("SHealth Connection Failed : " + error);
        }

        @Override
        public void onDisconnected() {
            // Resetting the flag makes the next onConnected post the access token again.
            MyApplication.getInstance().setShealthConnectionStatus(false);
            SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("shealth_saved_on_server", true);
        }
    };

    /**
     * Uppercases the first letter at the start and the first letter after any whitespace;
     * non-letters before it leave the flag set. Example: "3com  phone" becomes "3Com  Phone".
     * Empty input comes back unchanged.
     */
    public static String capitalize(@NonNull final String str) {

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        final char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (final char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme
        // X1" through capitalize, and model "X1" gives "Acme X1" through the else branch.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            if (manufacturer.equalsIgnoreCase("HTC")) {
                // make sure "HTC" is fully capitalized.
                return "HTC " + model;
            }
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * Maps a file path to a MediaStore image content URI. It reuses the row whose DATA column
     * equals the path, inserts a new row when the file exists but has no row, and returns null
     * when the file is missing. onActivityResult passes the result straight to UCrop as the crop
     * source.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // The URI is built from the row id; for example, id 42 gives EXTERNAL_CONTENT_URI with
            // /42 appended.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void showRewardsOnMap() {
        Intent intent = new Intent(this, RewardzOnMapActivity.class);
        startActivity(intent);
    }

    /**
     * Plays TargetAnimationFragment over the container for 3500 ms, then removes it and stores a
     * true flag under today's yyyy-MM-dd key. isTargetAnimationShown reads that key, so the
     * animation runs at most once per day. commitAllowingStateLoss lets both transactions run even
     * after state has been saved.
     */
    public void showTargetAnimation() {
        if (!animateFlag && isActivityRunning) {
            animateFlag = true;
            animationFragment = new TargetAnimationFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.top, R.anim.bottom);
            transaction.add(R.id.container, animationFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.top, R.anim.bottom);
                    transaction.remove(animationFragment).commitAllowingStateLoss();
                    // The date key written here is the one isTargetAnimationShown reads back.
                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue(yyyyMMdd.format(new Date()), true);
                    animateFlag = false;
                }
            }, 3500L);
        }
    }

    /**
     * Builds the Fit client with the recording, history and config APIs and the activity and
     * location scopes. Nothing connects here; callers call mClient.connect(), and the callbacks
     * below decide what happens next.
     */
    private void buildFitnessClient() {
        // Create the Google API Client
        mClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.CONFIG_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        boolean isXiaomiEnabled = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("is_xaomi_selected", false);
                        // A xiaomi selection skips the location check and subscribes to step
                        // recording directly. Every other case goes through the location
                        // permission request, whose grant starts the longer chain calories,
                        // distance, activities, speed, then step count.
                        if (isXiaomiEnabled) {
                            SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("is_xaomi_connected", true);
                            SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("selected_tracker", "xiaomi");
                            subscribeToRecordingAPI();
                        } else {
                            checkForLocationPermissions();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(result -> {
                    // Errors without a resolution only show the Play services error dialog, and
                    // only while the activity is resumed.
                    if (!result.hasResolution() && isActivityRunning) {
                        // Show the localized error dialog
                        GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this,
                                result.getErrorCode(), 0).show();
                        return;
                    }
                    // While a resolution screen is open, authInProgress stops a second one from
                    // starting; onActivityResult clears it.
                    if (!authInProgress) {
                        try {
                            authInProgress = true;
                            result.startResolutionForResult(MainActivity.this, REQUEST_OAUTH);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Exception while starting resolution activity", e);
                        }
                    }
                })
                .build();
    }

    private void callDashboardAPIForTracker(String date) {
        if (MyApplication.isInternetConnected()) {
            this.totalPointsDate = date;
            RestService.destructRestService();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("date", date);
            String token = MyApplication.getInstance().getAuthToken();
            mainViewModel.getTrackerAPI(token, hashMap).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String tracker) {
                    refreshCounter += 1;
                    verifyTracker(tracker);
                }
            });
        }
    }

    /**
     * Requests the dashboard for the given date and renders the reply through updateUI. Each call
     * registers new observers on the LiveData that MainViewModel returns. When offline it only
     * shows the no-internet alert.
     */
    public void callDashboardAPI(String date, boolean shouldCall) {
        if (MyApplication.isInternetConnected()) {
            this.totalPointsDate = date;
            RestService.destructRestService();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("date", date);
            String token = MyApplication.getInstance().getAuthToken();

            mainViewModel.callTotalPointsAPI(token, hashMap).observe(this, new Observer<DashboardDataModelNew>() {
                @Override
                public void onChanged(DashboardDataModelNew dashboardDataModelNew) {
                    // The count is raised before verifyTracker so that setTrackerInformation sees
                    // this reply's count; updateUI below adds one more.
                    refreshCounter += 1;
                    verifyTracker(dashboardDataModelNew.getTrackerName());
                    // The sleep config fetch and the sleep upload run only on the first reply
                    // after a reset, so refreshes that start at 1 (onRefresh) skip them.
                    if (refreshCounter == 1) {
                        boolean isSleepTrackerConfigured = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("sleep_tracker_status", false);
                        // Both the server flag and the locally stored sleep_tracker_status must be
                        // true.
                        if (dashboardDataModelNew.isAllowSleepActivities() && isSleepTrackerConfigured) {
                            fetchSleepTrackerConfig();
                        }

                        if (SleepTrackerHelper.checkSleepDataSyncNeeded(MainActivity.this)) {
                            sendSleepDataToServer();
                        }
                    }

                    updateUI(dashboardDataModelNew);
                }
            });

            mainViewModel.isLoading().observe(this, new Observer<Resource<Status>>() {
                @Override
                public void onChanged(Resource<Status> statusResource) {

                    switch (statusResource.getStatus()) {
                        case SUCCESS:
                        case ERROR:
                            progressLayout.hide();
                            break;
                        case LOADING:
                            progressLayout.show();
                            break;
                    }
                }
            });

        } else {
            MyApplication.getInstance().showAlerter(MainActivity.this, android.R.color.holo_red_light, getResources().getString(R.string.message_oops), getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Asks the server to remove the named tracker; the reply reaches onSuccess or onFailure with
     * the POST_CONNECTED_DEVICES_TOKEN_DELETE mode.
     */
    public void callDeleteServicesApi(String trackerName) {
        if (MyApplication.isInternetConnected()) {
            String token = MyApplication.getInstance().getAuthToken();
            RestService.getInstance(MainActivity.this).deleteServiceAPI(token, trackerName,
                    new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_TOKEN_DELETE));

        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * On any run after the first, a missing app_version_code key forces the logout dialog, which
     * wipes all preferences.
     */
    private void checkAppVersion() {
        if (!MyApplication.isAppFirstRun() && !SharedDatabase.getInstance(this).containsPreferenceKey("app_version_code"))
            logoutUserAndClearData();
    }

    /**
     * <p>Verifies whether location permissions are given to the application</p>
     * <p>If permissions are not granted, it requests user to allow the permissions.</p>
     */
    private void checkForLocationPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The outcome arrives through this activity's PermissionGrantListener callbacks with the
        // REQUEST_LOCATION_PERMISSION code.
        permissionUtil.checkPermission(permissions, getString(R.string.location_permission), REQUEST_LOCATION_PERMISSION);
    }

    private void connectToIxsanex() {
        String lastDate = SharedDatabase.getInstance(this).getPreferenceValue("last_sync_date", "");
        String startDate = "";
        if (lastDate != null && !lastDate.trim().equals(""))
            startDate = lastDate;
        else
            startDate = yyyyMMddFormat.format(new Date());


        startDate = CalendarUtility.getModifiedDate(startDate, 0, yyyyMMddFormat);
        // The end date is today's date offset by +1 through CalendarUtility.getModifiedDate, as in
        // the other step fetches.
        String endDate = CalendarUtility.getModifiedDate(yyyyMMdd.format(new Date()), 1, yyyyMMddFormat);
        FetchIxsanexSteps fetchIxsanexSteps = new FetchIxsanexSteps(this, startDate, endDate);
        fetchIxsanexSteps.getSteps();
    }

    /**
     * Fetches the sleep tracker config and applies it, then shows the sleep guide dialog once. The
     * persisted AppSettings flag covers later launches, and SleepGuideDialogFragment.shown covers
     * the current process.
     */
    private void fetchSleepTrackerConfig() {

        mainViewModel.fetchSleepTrackerConfig(MyApplication.getInstance().getAuthToken()).observe(this, new Observer<ConfigureSleepTrackerModel>() {
            @Override
            public void onChanged(ConfigureSleepTrackerModel configureSleepTrackerModel) {

                SleepTrackerHelper.configureSleepTracker(MainActivity.this, configureSleepTrackerModel);

                if (!AppSettings.getIsSleepGuideShown(MainActivity.this) && !SleepGuideDialogFragment.shown) {
                    SleepGuideDialogFragment newFragment = new SleepGuideDialogFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(newFragment, "SleepGuide");
                    ft.commitAllowingStateLoss();
                    AppSettings.setIsSleepGuideShown(MainActivity.this, true);
                }

            }
        });
    }

    /**
     * Chooses the Fit history window. With no last_sync_date, the start is today offset by -2.
     * With a stored date, the start is that date offset by -2, or the date itself when it equals
     * today. The end is always today offset by +1.
     */
    private void fetchStepsFromGFit() {
        String lastDate = SharedDatabase.getInstance(this).getPreferenceValue("last_sync_date", "");
        if (lastDate == null || lastDate.trim().equals("")) {
            String startDate = CalendarUtility.getModifiedDate(yyyyMMddFormat.format(new Date()), -2, yyyyMMddFormat);
            String endDate = CalendarUtility.getModifiedDate(yyyyMMdd.format(new Date()), 1, yyyyMMddFormat);
            getHistoryFitnessSteps(startDate, endDate);
        } else {
            String startDate = CalendarUtility.getModifiedDate(lastDate, !lastDate.equals(yyyyMMdd.format(new Date())) ? -2 : 0, yyyyMMddFormat);
            String endDate = CalendarUtility.getModifiedDate(yyyyMMdd.format(new Date()), 1, yyyyMMddFormat);
            getHistoryFitnessSteps(startDate, endDate);
        }
    }

    private void getDailyFitnessSteps() {

        boolean isXiaomiConnected = SharedDatabase.getInstance(this).getPreferenceValue("is_xaomi_connected", false);
        if (isXiaomiConnected) {
            new FetchMiFitDailySteps(this, mClient).execute();
        } else
            new FetchFitDailySteps(this, mClient).execute();
    }

    private void getFakeFitnessSteps(String startDate, String endDate) {
        new FetchFitFakeSteps(this, mClient).execute(startDate, endDate);
    }

    /**
     * Reads the is_xaomi_connected flag and passes it, with the date window, to
     * FetchFitHistorySteps.
     */
    private void getHistoryFitnessSteps(String startDate, String endDate) {
        boolean isXiaomiConnected = SharedDatabase.getInstance(this).getPreferenceValue("is_xaomi_connected", false);
        new FetchFitHistorySteps(this, mClient, isXiaomiConnected).execute(startDate, endDate);
    }

    /**
     * <p>Return true if the last steps posted date is before today
     */
    public boolean isAvailableForBulkStepsPost() {
        try {
            String anchorDate = MyApplication.getInstance().getLastStepsPostedDate();
            // An empty anchor means there is nothing to bulk post.
            if (anchorDate != null && anchorDate.trim().equals(""))
                return false;
            else {
                Date anchorDateDate = yyyyMMdd.parse(anchorDate);
                // Today is formatted and parsed again to drop the time of day, so the comparison
                // is by calendar date only. Example: an anchor one day back gives compareTo > 0
                // and returns true; an anchor of today or later returns false, and so does a parse
                // failure.
                Date currentDateDate = yyyyMMdd.parse(yyyyMMdd.format(new Date()));
                int compareIntegerRepresentation = currentDateDate.compareTo(anchorDateDate);
                if (compareIntegerRepresentation > 0) {
                    return true;
                } else if (compareIntegerRepresentation == 0) {
                    return false;
                } else
                    return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True once showTargetAnimation has stored today's date key; the flag lasts one day because
     * the key is the date itself.
     */
    public boolean isTargetAnimationShown() {
        return SharedDatabase.getInstance(this).getPreferenceValue(yyyyMMdd.format(new Date()), false);
    }

    private void logoutFromApplozic() {

        UserLogoutTask.TaskListener listener = new UserLogoutTask.TaskListener() {
            @Override
            public void onSuccess(Context context) {

                logoutUser();
            }

            @Override
            public void onFailure(Exception exception) {
                MyApplication.getInstance().showAlerter(MainActivity.this, android.R.color.holo_red_light, getResources().getString(R.string.message_oops), getResources().getString(R.string.message_logout_unsuccessful));
            }
        };

        UserLogoutTask userLogout = new UserLogoutTask(listener, this);
        userLogout.execute((Void) null);
    }

    /**
     * Local sign-out. It clears the sleep tracker and the session and tracker keys, removes
     * gfit_saved_on_server, opens LoginActivity with the logout extra, finishes this activity and
     * clears the launcher badge. Other preferences are kept, unlike in logoutUserAndClearData.
     */
    private void logoutUser() {

        SleepTrackerHelper.clearSleepTracker(this);
        SharedDatabase.getInstance(this).setPreferenceValue("token", "");
        SharedDatabase.getInstance(this).setPreferenceValue("pk_value_of_user", 0);
        SharedDatabase.getInstance(this).setPreferenceValue("applozic_key", "");
        SharedDatabase.getInstance(this).setPreferenceValue("selected_tracker", "");
        SharedDatabase.getInstance(this).setPreferenceValue("is_activity_tracker_connected", false);
        SharedDatabase.getInstance(this).removePreferenceValue("gfit_saved_on_server");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", "logout");

        startActivity(intent);
        finish();
        ShortcutBadger.removeCount(this);
    }

    /**
     * Forced logout through a non-cancelable dialog whose OK wipes every preference before opening
     * LoginActivity. The dialog is shown only while resumed; otherwise the call has no visible
     * effect.
     */
    public void logoutUserAndClearData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(R.string.force_logout_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.cancel();
                SharedDatabase.getInstance(MainActivity.this).removePreference();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("logout", "logout");
                startActivity(intent);
                finish();
            }
        });
        if (isActivityRunning) {
            builder.show();
        }
    }

    /**
     * Clears the event shared preferences through EventMapActivity, opens AddEventsActivity from
     * the side menu, then finishes this activity.
     */
    private void openAddEventScreen() {
        EventMapActivity.clearEventSharedPreference(MainActivity.this);
        Intent intent = new Intent(MainActivity.this, AddEventsActivity.class);
        intent.putExtra(AddEventsActivity.KEY_IS_FROM_SIDEMENU, true);
        startActivity(intent);
        finish();
    }

    /**
     * Adds the chat fragment on top of the current one rather than replacing it, and puts it on
     * the back stack.
     */
    private void openAppLozicFragment() {
        ApplozicFragment fragment = ApplozicFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, "applozic_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openChallengeListingFragment() {
        ChallengeListingFragment challengeListingFragment = new ChallengeListingFragment();
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, challengeListingFragment)
                .commitAllowingStateLoss();
    }

    /**
     * All dashboard fragments replace the container under the tag dashboard_fragment and add no
     * back stack entry, so back from a dashboard reaches the exit prompt. This dashboard type
     * shows the leaderboard drawer item.
     */
    private void openCharityChallengeDashboard() {
        if (navigationDrawerFragment != null) navigationDrawerFragment.showLeaderboard(true);
        CharityChallengeFragment charityChallengeFragment = CharityChallengeFragment.newInstance(totalPointsDate);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, charityChallengeFragment, "dashboard_fragment");
        ft.commit();
    }

    private void openCheckInFragment() {
        HealthCheckinActivity fragment = HealthCheckinActivity.newInstance();
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void openConnectAppScreen() {
        ConnectTrackerFragment fragment = new ConnectTrackerFragment();
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    /**
     * Opens the dashboard type stored from the last reply. An empty or unknown dashboard_type
     * opens nothing, and the container stays empty until a dashboard reply arrives.
     */
    private void openDashboard() {
        String type = SharedDatabase.getInstance(this).getPreferenceValue("dashboard_type", "");
        if (type.equalsIgnoreCase("weight_loss")) {
            openWeightLossDashboard();
        } else if (type.equalsIgnoreCase("steps")) {
            openStepsChallengeDashboard();
        } else if (type.equalsIgnoreCase("normal")) {
            openNoChallengeDashboard();
        } else if (type.equalsIgnoreCase("charity")) {
            openCharityChallengeDashboard();
        }
    }

    /**
     * The back stack entry is named events_fragment, but onBackPressed pops the whole stack
     * anyway.
     */
    private void openEventCheckIn(int eventId) {
        FragmentCheckin fragment = FragmentCheckin.newInstance(eventId);
        fragmentManager.beginTransaction()
                .addToBackStack("events_fragment")
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The category's pk is sent as a string extra, and the category name is sent both as type and as
     * category_name.
     */
    private void openFacilityList(Integer categoryPk, String categoryName) {

        Intent intent = new Intent(this,
                ListForSelectedFacility.class);
        intent.putExtra("isSearch", false);
        intent.putExtra("type", categoryName);
        intent.putExtra("category_position", String.valueOf(categoryPk));
        intent.putExtra("category_name", categoryName);
        startActivity(intent);
    }

    private void openHealthStatScreen() {
        startActivity(new Intent(this, HealthStatsActivity.class));
    }

    private void openHistoryFragment(int position) {
        ActivityHistoryFragment fragment = ActivityHistoryFragment.newInstance(position);
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Single image, gallery only, no camera button. The result returns to onActivityResult, whose
     * request code 100 branch sends the picked image to UCrop.
     */
    private void openImagePicker() {
        ImagePicker.with(this)                         //  Initialize ImagePicker with activity or fragment context
                .setToolbarColor("#FF4081")         //  Toolbar color
                .setStatusBarColor("#FF4081")       //  StatusBar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar text color (Title and Done button)
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(true)                //  Folder mode
                .setShowCamera(false)                //  Show camera button
                .setFolderTitle("Albums")           //  Folder title (works with FolderMode = true)
                .setImageTitle("Galleries")         //  Image title (works with FolderMode = false)
                .setDoneTitle("Done")               //  Done button title
                .setLimitMessage("You have reached selection limit.") // Selection limit message
                .setMaxSize(1)                     //  Max images can be selected
                .setSavePath(getString(R.string.app_name))         //  Image capture folder name
                .setSelectedImages(images)          //  Selected images
                .setKeepScreenOn(true)              //  Keep screen on when selecting images
                .start();
    }

    private void openLeaderBoard(int mode) {
        LeaderBoardFragment fragment = LeaderBoardFragment.newInstance(mode);
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void openNoChallengeDashboard() {
        if (navigationDrawerFragment != null) navigationDrawerFragment.showLeaderboard(true);
        NoChallengeFragment noChallengeFragment = NoChallengeFragment.newInstance(totalPointsDate);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, noChallengeFragment, "dashboard_fragment");
        ft.commit();
    }

    private void openNotificationScreen() {
        NotificationFragment notificationFragment = NotificationFragment.getInstance();
        fragmentManager.beginTransaction()
                .addToBackStack("notification_fragment")
                .replace(R.id.container, notificationFragment)
                .commitAllowingStateLoss();
    }

    private void openPasswordChangeScreen() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("token", MyApplication.getInstance().getAuthToken());
        startActivity(intent);
    }

    private void openProfileScreen() {
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
    }

    /**
     * isForMapView is a string; only "true", in any letter case, turns the map view on.
     */
    private void openRewardsFragment(int badge, String isForMapView) {
        RewardsFragment newFragment = RewardsFragment.newInstance(badge, isForMapView.equalsIgnoreCase("true"));
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, newFragment).commit();
    }

    private void openSettingsFragment() {
        LocalSettingsFragment fragment = LocalSettingsFragment.newInstance();
        fragmentManager.beginTransaction()
                .addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    private void openStepsChallengeDashboard() {
        if (navigationDrawerFragment != null) navigationDrawerFragment.showLeaderboard(true);
        StepsChallengeFragment stepsChallengeFragment = StepsChallengeFragment.newInstance(totalPointsDate);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, stepsChallengeFragment, "dashboard_fragment");
        ft.commit();
    }

    /**
     * The address goes in the url argument, and the stay animation keeps the old screen still
     * during the swap.
     */
    private void openWebPage(String url) {
        Fragment fragment = WebpageFragment.getInstance();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        fragmentManager.beginTransaction().setCustomAnimations(R.anim.stay, R.anim.stay)
                .addToBackStack("webpage_fragment")
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Weight-loss dashboards hide the leaderboard drawer item; the other dashboard types show it.
     */
    private void openWeightLossDashboard() {
        if (navigationDrawerFragment != null) navigationDrawerFragment.showLeaderboard(false);
        WeightLossChallengeFragment weightLossChallengeFragment = WeightLossChallengeFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, weightLossChallengeFragment, "dashboard_fragment");
        ft.commit();
    }

    /**
     * Registers the tracker with the server by name; the reply comes back through
     * onSuccess/onFailure in POST_CONNECTED_DEVICES_ACCESS_TOKEN mode.
     */
    private void postAccessTokenApi(String trackerName) {
        if (MyApplication.isInternetConnected()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("name", trackerName);
            String token = MyApplication.getInstance().getAuthToken();
            RestService.getInstance(MainActivity.this).postAccessTokenAPI(token, hashMap,
                    new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_ACCESS_TOKEN));
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds a device_info string to the daily step payload before sending. For example, device
     * "Acme X1" on SDK 29 gives "Android / Acme X1 / 29/" followed by the fixed app version text.
     */
    private void postDailySteps(@NonNull HashMap<String, Object> hashMap) {

        String osVersion = "" + Build.VERSION.SDK_INT;
        String deviceName = getDeviceName();
        String deviceInfo = "Android / " + deviceName + " / " + osVersion + "/ App Version 2.1.4";
        hashMap.put("device_info", deviceInfo);
        String token = MyApplication.getInstance().getAuthToken();
        RestService.getInstance(MainActivity.this).sendSteps(token, hashMap, new MyCallback<>(MainActivity.this, this, false, GlobalVariables.SERVICE_MODE.STEPS));
    }

    /**
     * Uploads the cropped step screenshot with the current trackerName as service_name. A non-null
     * path is first compressed with ImageCompression, whose get() waits for the result; if
     * anything throws, the uncompressed cropped file is sent instead. A null path sends nothing.
     */
    private void postScreenshot(String croppedImagePath, String name) {
        String authToken = MyApplication.getInstance().getAuthToken();
        RequestBody serviceToPost = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(trackerName));
        HashMap<String, RequestBody> body = new HashMap<>();
        body.put("service_name", serviceToPost);

        MultipartBody.Part image = null;
        if (croppedImagePath != null) {

            try {
                ImageCompression imageCompression = new ImageCompression(MainActivity.this);
                String compressedPath = imageCompression.execute(croppedImagePath).get();
                RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), new File(compressedPath));
                image = MultipartBody.Part.createFormData("screenshot", name, imageBody);
                RestService.getInstance(this).postScreenshot(authToken, body, image,
                        new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.POST_STEPS_SCREENSHOT));
            } catch (Exception e) {
                e.printStackTrace();
                RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), new File(croppedImagePath));
                image = MultipartBody.Part.createFormData("screenshot", name, imageBody);
                RestService.getInstance(this).postScreenshot(authToken, body, image,
                        new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.POST_STEPS_SCREENSHOT));
            }


        }
    }

    /**
     * Shown when the screenshot upload reply reports that an email was sent; it closes on OK or on
     * a touch outside.
     */
    private void promptEmailSentForStepsScreenshotUpload() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.successful).toUpperCase())
                .setMessage(getString(R.string.step_screenshot_upload_success))
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setCancelable(true).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Connects whichever tracker the stored selection and flags point to. For a selection of
     * googlefit, ixsanex, s_health or xiaomi it uses Fit when only Google Fit is on or xiaomi is
     * selected, S-Health when only it is on, and Ixsanex when it is on and S-Health is off; if no
     * combination matches, nothing runs. Any other selection, including empty, just reloads
     * today's dashboard; for example, "strava" calls callDashboardAPI for today.
     */
    private void refresh() {
        boolean isGoogleFIT = MyApplication.preferences.getBoolean("google_fit", false);
        boolean isSHealth = MyApplication.getInstance().isShealthEnabled();
        boolean isIxsanex = MyApplication.getInstance().getIsIxsanexSelected();
        boolean isXiaomi = SharedDatabase.getInstance(this).getPreferenceValue("is_xaomi_selected", false);
        String trackerName = SharedDatabase.getInstance(this).getPreferenceValue("selected_tracker", "");
        if ((trackerName.equalsIgnoreCase("googlefit") || trackerName.equalsIgnoreCase("ixsanex") || trackerName.equalsIgnoreCase("s_health") || trackerName.equalsIgnoreCase("xiaomi"))) {
            if ((isGoogleFIT && !isSHealth && !isIxsanex) || isXiaomi) {
                buildFitnessClient();
                mClient.connect();
            } else if (!isGoogleFIT && isSHealth && !isIxsanex) {
                buildSHealthClient();
            } else if (!isSHealth && isIxsanex) {
                connectToIxsanex();
            }
        } else {
            callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
        }
    }

    /**
     * Attaches the stored email to crash reports.
     */
    private void saveDataToCrashlytics() {
        String email = SharedDatabase.getInstance(this).getPreferenceValue("email", "");
        Crashlytics.setUserEmail(email);
    }

    /**
     * <p>
     * This function schedules a daily MI sync notification job
     * </p>
     */
    private void scheduledMISyncNotification() {

        // The first run is delayed until the time from CalendarUtility and then repeats every 24
        // hours. Every constraint is relaxed, so the job does not wait for network, charging or
        // idle. REPLACE under the same unique name means a new call reschedules the job rather
        // than adding a second one.
        long timeInMillis = CalendarUtility.getMISyncNotificationInitialTimeInMillis();

        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiresBatteryNotLow(false);
        builder.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
        builder.setRequiresCharging(false);
        // setRequiresDeviceIdle exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setRequiresDeviceIdle(false);
        PeriodicWorkRequest.Builder periodicWorkRequest = new PeriodicWorkRequest.Builder(NotifyWorker.class, 24, TimeUnit.HOURS)
                .setInitialDelay(timeInMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .setConstraints(builder.build());
        PeriodicWorkRequest pw = periodicWorkRequest.addTag(WORK_MANAGER_TAG)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork(WORK_MANAGER_TAG, ExistingPeriodicWorkPolicy.REPLACE, pw);
    }

    /**
     * Blocks on the WorkManager future until the infos arrive. An empty list or a failed or
     * interrupted lookup returns false, and updateUI then schedules the job.
     */
    private boolean isWorkScheduled(String tag) {
        Future<List<WorkInfo>> statuses = WorkManager.getInstance(this).getWorkInfosByTag(tag);
        try {
            boolean running = false;
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running = state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
            return running;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts history steps with device_info added, then continues the sync. For Ixsanex it reloads
     * the dashboard. Otherwise, if last_sync_date is set and not today, it runs a fake-steps fetch
     * from that date offset by -2 to today offset by +1; if it is today, it reloads the dashboard.
     * An empty last_sync_date ends the chain with no reload, and offline nothing is sent.
     */
    private void sendBulkStepsToServer(Steps steps) {
        if (MyApplication.isInternetConnected()) {
            String osVersion = "" + Build.VERSION.SDK_INT;
            String deviceName = getDeviceName();
            String deviceInfo = "Android / " + deviceName + " / " + osVersion + "/ App Version 2.1.4";

            steps.device_info = deviceInfo;

            String token = MyApplication.getInstance().getAuthToken();
            mainViewModel.callBulkStepsAPI(token, steps).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // A successful bulk upload lets the daily post advance the posted date again.
                    shouldUpdateLastPostedDate = true;
                    boolean isIxsanex = MyApplication.getInstance().getIsIxsanexSelected();
                    if (isIxsanex)
                        callDashboardAPI(yyyyMMdd.format(new Date()), true);
                    else {
                        String lastSyncDate = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("last_sync_date", "");

                        if (lastSyncDate != null && !lastSyncDate.trim().equals("")) {
                            if (!lastSyncDate.equals(yyyyMMdd.format(new Date()))) {
                                String startDate = CalendarUtility.getModifiedDate(lastSyncDate, -2, yyyyMMddFormat);
                                String endDate = CalendarUtility.getModifiedDate(yyyyMMdd.format(new Date()), 1, yyyyMMddFormat);
                                getFakeFitnessSteps(startDate, endDate);
                            } else
                                callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
                        }
                    }
                }
            });
        }
    }

    /**
     * <P> Send a broadcast to fragment {@link ConnectTrackerFragment} </p>
     */
    private void sendConnectionStatus() {
        // Only a visible ConnectTrackerFragment in the container gets the connection_status
        // broadcast; otherwise nothing is sent.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ConnectTrackerFragment && fragment.isVisible()) {
            Intent intent = new Intent();
            intent.setAction("connection_status");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }

    /**
     * Posts the fake-steps payload, then allows the posted date update and reloads today's
     * dashboard.
     */
    private void sendFakeStepsToServer(Steps steps) {
        if (MyApplication.isInternetConnected()) {

            String token = MyApplication.getInstance().getAuthToken();
            mainViewModel.callFakeStepsAPI(token, steps).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    shouldUpdateLastPostedDate = true;
                    callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
                }
            });
        }
    }

    /**
     * Uploads the locally collected sleep model; when a reply arrives it calls updateSleepRecords
     * on the sleep DAO.
     */
    private void sendSleepDataToServer() {

        SleepActivityDataModel sleepActivityDataModel = SleepTrackerHelper.getSleepDataModel(this);
        String authToken = MyApplication.getInstance().getAuthToken();
        mainViewModel.sendSleepDataAPI(authToken, sleepActivityDataModel).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {

                AppDatabase.getDatabaseInstance(MainActivity.this).sleepInfoDao().updateSleepRecords();
            }
        });
    }

    /**
     * <p>If the tracker is googlefit or xiaomi, then we re-connect the tracker to obtain the access code.
     * If the tracker is S-Health, we again configure and connect to S-Health</p>
     *
     * @param trackerName name of the tracker reported by the server
     */
    private void setTrackerInformation(String trackerName) {
        boolean isGoogleFIT = MyApplication.preferences.getBoolean("google_fit", false);
        // flabuless_app is handled like googlefit and also sets gfit_saved_on_server, so the Fit
        // token is posted again after reconnecting.
        if (trackerName.equals("flabuless_app") || trackerName.equalsIgnoreCase("googlefit")) {
            if (isGoogleFIT) {
                if (trackerName.equalsIgnoreCase("flabuless_app"))
                    SharedDatabase.getInstance(this).setPreferenceValue("gfit_saved_on_server", true);
                if (refreshCounter < 2) {
                    buildFitnessClient();
                    mClient.connect();
                }
            } else {
                // Without the Google Fit preference, an enabled S-Health is reconnected with its
                // token flag reset, whatever the refreshCounter value.
                if (MyApplication.getInstance().isShealthEnabled()) {
                    SharedDatabase.getInstance(this).setPreferenceValue("shealth_saved_on_server", true);
                    buildSHealthClient();
                }
            }
        } else if (trackerName.equalsIgnoreCase("xiaomi")) {
            if (refreshCounter < 2) {
                buildFitnessClient();
                mClient.connect();
            }
        } else if (trackerName.equalsIgnoreCase("ixsanex")) {
            if (refreshCounter < 2) {
                refresh();
            }
        } else if (trackerName.equalsIgnoreCase("runkeeper") || trackerName.equalsIgnoreCase("strava")) {
            SharedDatabase.getInstance(this).setPreferenceValue("selected_tracker", trackerName);
            if (refreshCounter < 1) {
                refresh();
            }
        } else {
            SharedDatabase.getInstance(this).setPreferenceValue("selected_tracker", trackerName);
            if (refreshCounter < 1)
                refresh();
        }
    }

    /**
     * Needs mDuoDrawerLayout and mToolbar assigned first, which onCreate does. The drawer fragment
     * comes from the layout under R.id.navigation_drawer and is set up with the same toggle; the
     * drawer starts closed.
     */
    private void setupLeftNavigation() {
        mDuoDrawerToggle = new DuoDrawerToggle(this,
                mDuoDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDuoDrawerToggle.setDrawerIndicatorEnabled(false);
        mDuoDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.menu_icon));
        mDuoDrawerToggle.syncState();
        AppUtility.formatToolbar(mToolbar, this, 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);

        mDuoDrawerLayout.setDrawerListener(mDuoDrawerToggle);

        navigationDrawerFragment = (LocalNavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                mDuoDrawerLayout,
                mDuoDrawerToggle);

        mDuoDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Maps a resolvable S-Health error to a specific message and logs it to the server; an
     * unresolvable one keeps the generic text. OK tries the resolution, and Cancel appears only
     * when a resolution exists.
     */
    private void showConnectionFailureDialog(@NonNull HealthConnectionErrorResult error) {
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);

        mConnError = error;
        String message = getString(R.string.s_health_connection_unavailable);

        if (mConnError.hasResolution()) {
            switch (error.getErrorCode()) {
                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    message = getString(R.string.install_s_health);
                    MyApplication.getInstance().sendLogsToServer(message);
                    break;
                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    message = getString(R.string.upgrade_s_health);
                    MyApplication.getInstance().sendLogsToServer(message);
                    break;
                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    message = getString(R.string.enable_s_health);
                    MyApplication.getInstance().sendLogsToServer(message);
                    break;
                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    message = getString(R.string.agree_with_s_health);
                    MyApplication.getInstance().sendLogsToServer(message);
                    break;
                default:
                    message = getString(R.string.make_s_health_available);
                    MyApplication.getInstance().sendLogsToServer(message);
                    break;
            }
        }
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton(R.string.ok, (dialog, id) -> {
            if (mConnError.hasResolution()) {
                mConnError.resolve(MainActivity.this);
            }
        });
        if (error.hasResolution()) {
            alertBuilder.setNegativeButton(R.string.cancel, null);
        }

        alertBuilder.show();
    }

    private void showExitPopup() {
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Skipped while the activity is finishing, since the dialog would have no window to attach to.
     */
    private void showPermissionAlarmDialog() {
        if (isFinishing()) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.title_alert_notice);
        alertBuilder.setMessage(R.string.message_s_healt_permission_required);

        alertBuilder.setPositiveButton(R.string.ok, null);
        alertBuilder.show();
    }

    /**
     * Stores the server's last sync date only when none is stored or it differs from the stored
     * one; a null value leaves the stored date alone.
     */
    private void updateLastSyncDate(String lastSyncDate) {
        if (lastSyncDate != null) {
            if (SharedDatabase.getInstance(this).containsPreferenceKey("last_sync_date")) {
                String preferenceKeyValue = SharedDatabase.getInstance(this).getPreferenceValue("last_sync_date", "");
                int compareIntRepresentation = lastSyncDate.compareTo(preferenceKeyValue);
                if (compareIntRepresentation != 0)
                    SharedDatabase.getInstance(this).setPreferenceValue("last_sync_date", lastSyncDate);
            } else {
                SharedDatabase.getInstance(this).setPreferenceValue("last_sync_date", lastSyncDate);
            }
        }

    }

    /**
     * Renders a dashboard reply: counts it, stores the sync date and rank values, records
     * allow_sleep_activities, and switches to the dashboard for the challenge type. It then checks
     * the tracker again and schedules the xiaomi sync job if it is missing. The JSON part runs
     * only while resumed.
     */
    private void updateUI(DashboardDataModelNew dashboardDataModel) {
        refreshCounter += 1;
        updateLastSyncDate(dashboardDataModel.getLastSyncDate());
        Gson gson = new Gson();
        dashboardResponse = gson.toJson(dashboardDataModel);

        try {
            if (isActivityRunning) {
                JSONObject response = new JSONObject(dashboardResponse);
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("rank", Context.MODE_PRIVATE).edit();
                editor.putString("rank", response.optString("rank"));
                editor.putString("percentile_rank", response.optString("percentile_rank"));
                editor.apply();

                // allow_sleep_activities is stored only when present, so a reply without it keeps
                // the earlier value.
                if (response.has("allow_sleep_activities")) {
                    boolean isAllowSleepActivities = response.getBoolean("allow_sleep_activities");
                    SharedDatabase.getInstance(this).setPreferenceValue("allow_sleep_activities", isAllowSleepActivities);
                }
                if (response.has("display_activity_trackers")) {
                    SharedDatabase.getInstance(this).setPreferenceValue("display_activity_trackers", response.getBoolean("display_activity_trackers"));
                }
                if (response.has("is_googlefit_enabled")) {
                    SharedDatabase.getInstance(this).setPreferenceValue("is_googlefit_enabled", response.getBoolean("is_googlefit_enabled"));
                }

                if (response.has("challenge")) {
                    JSONObject data = response.getJSONObject("challenge");
                    String type = data.getString("challenge_type");
                    if (type.equalsIgnoreCase("steps")) {
                        SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "steps");
                        openStepsChallengeDashboard();
                    } else if (type.equalsIgnoreCase("weight_loss")) {
                        SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "weight_loss");
                        openWeightLossDashboard();
                    } else if (type.equalsIgnoreCase("charity")) {
                        SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "charity");
                        openCharityChallengeDashboard();
                    } else {
                        SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "normal");
                        openNoChallengeDashboard();
                    }

                } else {
                    SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "normal");
                    openNoChallengeDashboard();
                }
                // optString gives an empty string when tracker is missing, and verifyTracker sends
                // that to the default branch of setTrackerInformation.
                trackerName = response.optString("tracker");
                verifyTracker(trackerName);
                // contains matches any tracker name that includes xiaomi.
                if (trackerName.contains("xiaomi") && !isWorkScheduled(WORK_MANAGER_TAG))
                    scheduledMISyncNotification();
            }
            // Runs outside the isActivityRunning check, so the sleep guide may be added while
            // paused; commitAllowingStateLoss keeps that from throwing after state is saved.
            if (!AppSettings.getIsSleepGuideShown(MainActivity.this) && !SleepGuideDialogFragment.shown) {
                SleepGuideDialogFragment newFragment = new SleepGuideDialogFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(newFragment, "SleepGuide");
                ft.commitAllowingStateLoss();
                AppSettings.setIsSleepGuideShown(MainActivity.this, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Conflicting trackers are removed on the server: applehealth always, s_health when the Google
     * Fit preference is on, and googlefit when S-Health is enabled. Every other name goes to
     * setTrackerInformation.
     */
    private void verifyTracker(@NonNull String name) {
        if (name.equalsIgnoreCase("applehealth")) {
            callDeleteServicesApi(name);
        } else if (name.equalsIgnoreCase("s_health") && MyApplication.preferences.getBoolean("google_fit", false)) {
            callDeleteServicesApi(name);
        } else if (name.equalsIgnoreCase("googlefit") && MyApplication.getInstance().isShealthEnabled()) {
            callDeleteServicesApi(name);
        } else {
            setTrackerInformation(name);
        }
    }

    /**
     * Initialises Samsung Health and connects to its data store with step count read permission.
     */
    public void buildSHealthClient() {

        // Create a HashSet of PermissionKeys
        mKeySet = new HashSet<>();
        mKeySet.add(new HealthPermissionManager.PermissionKey(HealthConstants.StepCount.HEALTH_DATA_TYPE,
                HealthPermissionManager.PermissionType.READ));

        HealthDataService healthDataService = new HealthDataService();
        try {
            // An initialisation failure is logged to the server, but the code below still runs.
            healthDataService.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().sendLogsToServer("Error while initialising S-Health " + e.getLocalizedMessage());
        }
        // When S-Health is already connected and the activity is not resumed, only the dashboard
        // is reloaded. Otherwise a new store is created, and its connection result arrives in
        // mConnectionListener.
        if (MyApplication.getInstance().isShealthConnected() && !isActivityRunning) {
            callDashboardAPI(yyyyMMdd.format(new Date()), true);
        } else {
            mStore = new HealthDataStore(this, mConnectionListener);
            mStore.connectService();
        }
    }

    public String getDashboardResponse() {
        return dashboardResponse;
    }

    public CenteredTitleToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Routes activity results. Code 29 goes to the container fragment on success, REQUEST_OAUTH
     * resumes the Fit connection, 100 crops the picked image, and UCrop's crop request uploads the
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 29) {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_OAUTH) {
            // Cleared first so that a later connection failure can start a new resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Connects only when the client is idle, so a connection already in progress is
                // not restarted.
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled resolution leaves the client disconnected: connecting again would
                // fail and open the resolution once more. The next refresh connects it again.
                if (mClient != null)
                    mClient.disconnect();
            }
        } else if (requestCode == 100) {
            // Image picker result: crop the selected screenshot
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Only the first picked image is used; the picker was limited to one with
                    // setMaxSize(1).
                    ArrayList<Image> list = data.getParcelableArrayListExtra("ImagePickerImages");

                    // JPEG at quality 100, with the app's colours on the crop screen.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    options.setCompressionQuality(100);
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    options.setToolbarWidgetColor(getResources().getColor(R.color.imagepicker_white));
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    // Index 1 makes 3:4 the initially selected ratio among the five options.
                    options.setAspectRatioOptions(1,
                            new AspectRatio("1:2", 1, 2),
                            new AspectRatio("3:4", 3, 4),
                            new AspectRatio("5:3", 5, 3),
                            new AspectRatio("9:16", 9, 16),
                            new AspectRatio("1:1", 1, 1));

                    // The crop output goes to the cache dir under a millisecond-timestamp name, so
                    // each crop writes a new file of at most 1020×1980 pixels.
                    UCrop.of(getImageContentUri(this, new File(list.get(0).getPath())),
                            Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "_Steps_Screenshot.jpg")))
                            .withOptions(options)
                            .useSourceImageAspectRatio()
                            .withMaxResultSize(1020, 1980)
                            .start(this);
                }
            }

        }

        // Checked after the branches above and independently of them; UCrop.getOutput gives the
        // saved file's URI, whose path and file name are uploaded.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            postScreenshot(resultUri.getPath(), new File(resultUri.getPath()).getName());
        }
    }

    /**
     * With fragments on the back stack and the activity at least started, back resets the counter,
     * reloads today's dashboard and pops the whole stack at once. This returns straight to the
     * dashboard rather than one screen back.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 &&
                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            refreshCounter = 0;
            callDashboardAPI(yyyyMMdd.format(new Date()), true);
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Otherwise the first press arms the 2-second window and a second press inside it
            // closes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            showExitPopup();
        }
    }

    /**
     * alreadySynced skips the upload, allows the posted date update and only reloads today's
     * dashboard.
     */
    @Override
    public void onBulkStepsReceived(Steps steps, boolean alreadySynced) {
        if (alreadySynced) {
            shouldUpdateLastPostedDate = true;
            callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
        } else {
            sendBulkStepsToServer(steps);
        }
    }

    @Override
    public void onBulkStepsReceivedFromIxsanex(Steps steps, boolean hasError, String errorMessage) {
        // Posted to the UI thread because the toast and the LiveData observe calls inside
        // sendBulkStepsToServer and callDashboardAPI need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasError) {
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    shouldUpdateLastPostedDate = true;
                    callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
                } else {
                    sendBulkStepsToServer(steps);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the drawer view and toolbar are found before setupLeftNavigation uses
        // them.
        setContentView(R.layout.activity_main);
        drawerLayout = mDuoDrawerLayout = findViewById(R.id.drawer);
        mDuoMenuView = (DuoMenuView) mDuoDrawerLayout.getMenuView();
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mainActivity = this;
        permissionUtil = new PermissionUtil(this);
        setupLeftNavigation();
        // openDashboard shows the last stored dashboard type at once, before any server reply
        // arrives.
        openDashboard();
        saveDataToCrashlytics();

        // mainViewModel and progressLayout are assigned last, so callDashboardAPI must not run
        // before this point.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        progressLayout = findViewById(R.id.progressLayout);

        // Senders: menu_position opens that drawer entry; after sign-in, feedback or an event or
        // push screen the dashboard loads.
        Intent intent = getIntent();
        if (intent.hasExtra("menu_position")) {
            onNavigationDrawerItemSelected(intent.getIntExtra("menu_position", 0), 0, "");
        } else if (intent.getBooleanExtra("isFromLogin", false) || intent.hasExtra("selectedfragment")) {
            refresh();
        }

        // The push token goes to the chat library, whose push registration reads it (ApplozicFragment).
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(this);
                Applozic.getInstance(MainActivity.this).setDeviceRegistrationId(intent.getStringExtra("fcm_token"));
            }
        }, new IntentFilter("registrationComplete"));
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * A failed daily fetch still marks today as posted and reloads the dashboard.
     * isAvailableForBulkStepsPost then returns false, so the next connect does not bulk-fetch that
     * day.
     */
    @Override
    public void onDailyStepsReceived(HashMap<String, Object> steps, boolean hasError) {
        if (hasError) {
            MyApplication.getInstance().sendLogsToServer("Error while fetching daily steps from Google Fit");
            MyApplication.getInstance().setLastStepsPostedDate(yyyyMMdd.format(new Date()));
            callDashboardAPI(yyyyMMdd.format(new Date()), true);
        } else
            postDailySteps(steps);
    }

    @Override
    public void onDailyStepsReceivedFromIxsanex(HashMap<String, Object> dailySteps, boolean hasError, String errorMessage) {
        // Runs on the UI thread, as the bulk callback does; unlike the Fit daily error, an Ixsanex
        // error does not move the last posted date.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasError) {
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    callDashboardAPI(yyyyMMdd.format(new Date()), true);
                } else
                    postDailySteps(dailySteps);
            }
        });
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        switch (mode) {
            // DASHBOARD_DATA shows the error text as a toast.
            case DASHBOARD_DATA:
                Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
            // POST_CONNECTED_DEVICES_TOKEN_DELETE runs setTrackerInformation again with the last
            // tracker name.
            case POST_CONNECTED_DEVICES_TOKEN_DELETE:
                setTrackerInformation(trackerName);
                break;
            // STEPS_CHEAT and BULK_STEPS stop the next daily post from advancing the last posted
            // date and show a sync error.
            case STEPS_CHEAT:
                shouldUpdateLastPostedDate = false;
                MyApplication.getInstance().showAlerter(this, android.R.color.holo_red_dark, getString(R.string.error), getString(R.string.error_syncing_steps));
                break;
            case BULK_STEPS:
                shouldUpdateLastPostedDate = false;
                MyApplication.getInstance().showAlerter(this, android.R.color.holo_red_dark, getString(R.string.error), getString(R.string.error_syncing_steps));
                break;
            // SLEEP_DATA still calls updateSleepRecords after the error toast.
            case SLEEP_DATA:
                Toast.makeText(this, "SLEEP_DATA \n" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                AppDatabase.getDatabaseInstance(this).sleepInfoDao().updateSleepRecords();
                return;
            // SLEEP_TRACKER_CONFIG only reports the config error.
            case SLEEP_TRACKER_CONFIG:
                Toast.makeText(this, "SLEEP_TRACKER_CONFIG \n" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                break;
        }

    }

    /**
     * Mirrors onBulkStepsReceived for the fake-steps fetch.
     */
    @Override
    public void onFakeStepsReceived(Steps steps, boolean alreadySynced) {
        if (alreadySynced) {
            shouldUpdateLastPostedDate = true;
            callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
        } else {
            sendFakeStepsToServer(steps);
        }

    }

    /**
     * Maps drawer positions to screens. badge carries the extra number: leaderboard mode, rewards
     * badge, history tab or event id. Position 0 resets the counter, so the next dashboard replies
     * may reconnect trackers.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, int badge, String isForMapView) {

        switch (position) {
            // -1 opens the profile and finishes this activity.
            case -1:
                openProfileScreen();
                break;

            case 0:
                refreshCounter = 0;
                refresh();
                break;

            case 1:
                openAddEventScreen();
                break;

            case 2:
                openCheckInFragment();
                break;

            case LocalNavigationDrawerFragment.POSITION_LEADERBOARD:
                openLeaderBoard(badge);
                break;

            case 4:
                openRewardsFragment(badge, isForMapView);
                break;

            case 5:
                openHistoryFragment(badge);
                break;

            case 6:
                openHealthStatScreen();
                break;

            case 7:
                openSettingsFragment();
                break;

            case 8:
                openPasswordChangeScreen();
                break;

            case 9:
                openConnectAppScreen();
                break;

            case 10:
                openNotificationScreen();
                break;

            case 11:
                logoutFromApplozic();
                break;

            case 12:
                openEventCheckIn(badge);
                break;

            case 20:
                openAppLozicFragment();
                break;

            // Positions 21 and 22 open fixed web pages in WebpageFragment.
            case 21:
                openWebPage("https://bnft.jp/smp/pages/bs/top/top.faces");
                break;

            case 22:
                openWebPage("https://happylth.com/");
                break;

            case 23:
                openChallengeListingFragment();
                break;

            case 25:
                // Position 25 opens CheckMovementActivity; positions not listed do nothing.
                startActivity(new Intent(this, CheckMovementActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Shown after location was denied with never-ask-again; OK opens the app settings screen.
     */
    @Override
    public void onNeverAskAgain(int requestCode) {
        //Need Rationale
        PermissionUtil.showRationaleMessage(this, getString(R.string.location_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.openAppSettingScreen(MainActivity.this);
            }
        });
    }

    @Override
    public void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

    }

    /**
     * Resetting the counter lets the next dashboard replies reconnect trackers.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActivityRunning = false;
        refreshCounter = 0;
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

        // The dashboard's camera and storage request opens the image picker; every other granted
        // request, location included, starts the Fit subscription chain at calories.
        if (requestCode == StepsChallengeFragment.REQUEST_CAMERA_EXTERNAL_STORAGE_PERMISSION) {
            openImagePicker();
        } else {
            subscribeToCalories();
        }
    }

    /**
     * Starting at 1 makes this reply count 2 after the observer, so setTrackerInformation does not
     * reconnect and the first-reply sleep sync is skipped; only the dashboard reloads.
     */
    @Override
    public void onRefresh(String date) {
        refreshCounter = 1;
        callDashboardAPI(date, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to PermissionUtil, which reports back through this activity's
        // PermissionGrantListener methods.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
        // Each resume checks the stored version key again and asks FirebaseRemoteConfig whether an
        // update is needed; a needed update arrives in onUpdateNeeded.
        checkAppVersion();
        FirebaseRemoteConfig.with(this).onUpdateNeeded(this).check();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dashboard reloads on start only when a dashboard fragment is in the container; other
        // screens are left as they are.
        final Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null && (fragment instanceof NoChallengeFragment
                || fragment instanceof StepsChallengeFragment
                || fragment instanceof WeightLossChallengeFragment || fragment instanceof CharityChallengeFragment))
            callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityRunning = false;
    }

    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE mode) {
        switch (mode) {
            case DASHBOARD_DATA:
                // DASHBOARD_DATA carries a DashboardDataModelNew and is handled much like updateUI. It
                // requests the sleep config and the sleep upload through RestService callbacks
                // (SLEEP_TRACKER_CONFIG, SLEEP_DATA) whenever they are allowed or needed, with no
                // first-reply limit. An unknown challenge_type opens no dashboard.
                refreshCounter += 1;
                DashboardDataModelNew dashboardDataModel = (DashboardDataModelNew) response.body();
                updateLastSyncDate(dashboardDataModel.getLastSyncDate());
                Gson gson = new Gson();
                dashboardResponse = gson.toJson(dashboardDataModel);
                if (dashboardDataModel.isAllowSleepActivities()) {
                    RestService.getInstance(MainActivity.this).fetchSleepTrackerConfig(MyApplication.getInstance().getAuthToken(),
                            new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.SLEEP_TRACKER_CONFIG));
                }

                if (SleepTrackerHelper.checkSleepDataSyncNeeded(this)) {

                    SleepActivityDataModel sleepActivityDataModel = SleepTrackerHelper.getSleepDataModel(this);
                    String authToken = MyApplication.getInstance().getAuthToken();
                    RestService.getInstance(MainActivity.this).sendSleepData(authToken, sleepActivityDataModel,
                            new MyCallback<>(MainActivity.this, this, true, GlobalVariables.SERVICE_MODE.SLEEP_DATA));
                }

                try {
                    if (isActivityRunning) {
                        // The JSON steps run only while resumed, as in updateUI.
                        JSONObject object = new JSONObject(dashboardResponse);
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("rank", Context.MODE_PRIVATE).edit();
                        editor.putString("rank", object.optString("rank"));
                        editor.putString("percentile_rank", object.optString("percentile_rank"));
                        editor.apply();

                        if (object.has("allow_sleep_activities")) {
                            boolean isAllowSleepActivities = object.getBoolean("allow_sleep_activities");
                            SharedDatabase.getInstance(this).setPreferenceValue("allow_sleep_activities", isAllowSleepActivities);
                        }

                        if (object.has("challenge")) {
                            JSONObject data = object.getJSONObject("challenge");
                            String type = data.getString("challenge_type");
                            if (type.equalsIgnoreCase("steps")) {
                                SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "steps");
                                openStepsChallengeDashboard();
                            } else if (type.equalsIgnoreCase("weight_loss")) {
                                SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "weight_loss");
                                openWeightLossDashboard();
                            } else if (type.equalsIgnoreCase("charity")) {
                                SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "charity");
                                openCharityChallengeDashboard();
                            }
                        } else {
                            SharedDatabase.getInstance(this).setPreferenceValue("dashboard_type", "normal");
                            openNoChallengeDashboard();
                        }

                        trackerName = object.optString("tracker");

                        verifyTracker(trackerName);
                        if (trackerName.contains("xiaomi") && !isWorkScheduled(WORK_MANAGER_TAG))
                            scheduledMISyncNotification();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case STEPS:
                // STEPS advances the last posted date to today only when no bulk or fake
                // upload has failed since, then reloads the dashboard.
                if (shouldUpdateLastPostedDate)
                    MyApplication.getInstance().setLastStepsPostedDate(yyyyMMdd.format(new Date()));
                callDashboardAPI(yyyyMMdd.format(new Date()), true);
                break;

            case POST_CONNECTED_DEVICES_TOKEN_DELETE:
                // POST_CONNECTED_DEVICES_TOKEN_DELETE clears a googlefit, xiaomi or s_health selection, marks the Fit token
                // as due for posting again and notifies a visible ConnectTrackerFragment.
                String tracker = SharedDatabase.getInstance(this).getPreferenceValue("selected_tracker", "");
                if (tracker.equalsIgnoreCase("googlefit") || tracker.equalsIgnoreCase("xiaomi") || tracker.equalsIgnoreCase("s_health")) {
                    SharedDatabase.getInstance(this).setPreferenceValue("selected_tracker", "");
                    SharedDatabase.getInstance(this).setPreferenceValue("gfit_saved_on_server", true);
                    sendConnectionStatus();
                }
                break;

            case POST_CONNECTED_DEVICES_ACCESS_TOKEN:
                // POST_CONNECTED_DEVICES_ACCESS_TOKEN confirms the connection and reloads the dashboard.
                Toast.makeText(this, R.string.successfully_connected, Toast.LENGTH_LONG).show();
                callDashboardAPI(yyyyMMdd.format(new Date()), true);
                break;

            case STEPS_CHEAT:
                shouldUpdateLastPostedDate = true;
                callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
                break;

            case BULK_STEPS:
                // BULK_STEPS mirrors the bulk upload observer in sendBulkStepsToServer.
                shouldUpdateLastPostedDate = true;

                if (MyApplication.getInstance().getIsIxsanexSelected()) {
                    callDashboardAPI(yyyyMMdd.format(new Date()), true);
                } else {
                    String lastSyncDate = SharedDatabase.getInstance(this).getPreferenceValue("last_sync_date", "");

                    if (lastSyncDate != null && !lastSyncDate.trim().equals("")) {
                        if (!lastSyncDate.equals(yyyyMMdd.format(new Date()))) {
                            String startDate = CalendarUtility.getModifiedDate(lastSyncDate, -2, yyyyMMddFormat);
                            String endDate = CalendarUtility.getModifiedDate(yyyyMMdd.format(new Date()), 1, yyyyMMddFormat);
                            getFakeFitnessSteps(startDate, endDate);
                        } else
                            callDashboardAPI(yyyyMMddFormat.format(new Date()), true);
                    }
                }
                break;
            case POST_STEPS_SCREENSHOT:
                UploadStepScreenshotModel responseModel = (UploadStepScreenshotModel) response.body();
                // A null body, or getIsEmailSent returning false, shows nothing.
                if (responseModel != null && responseModel.getIsEmailSent())
                    promptEmailSentForStepsScreenshotUpload();
                break;

            case SLEEP_DATA:
                if (response.body() != null) {
                    // Sleep records are updated only when the reply has a body.
                    AppDatabase.getDatabaseInstance(this).sleepInfoDao().updateSleepRecords();
                }
                break;

            case SLEEP_TRACKER_CONFIG:
                if (response.body() != null) {
                    SleepTrackerHelper.configureSleepTracker(this, (ConfigureSleepTrackerModel) response.body());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the target animation at most once per day.
     */
    @Override
    public void onTargetReached() {
        if (!isTargetAnimationShown()) {
            showTargetAnimation();
        }
    }

    /**
     * Non-cancelable. Before going to the store, it resets the selected server and image server
     * preferences to the built-in Constants values.
     */
    @Override
    public void onUpdateNeeded(String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_new_app_version)
                .setMessage(R.string.message_app_update)
                .setPositiveButton(R.string.button_update, (dialog, which) -> {

                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("SELECTED_SERVER", Constants.BASE_URL_OF_SERVICES);
                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("SELECTED_IMAGE_SERVER", Constants.REWARDS_IMG_BASE_URL);
                    AppUtility.redirectToStore(updateUrl, MainActivity.this);
                });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void passData(Integer categoryPk, String categoryName) {
        openFacilityList(categoryPk, categoryName);
    }

    @Override
    public void selectedDirectory(int directoryId, String name) {
        // The directory id and name travel as the dir_pk and dir_name arguments.
        Fragment fragment = DirectoryFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("dir_pk", directoryId);
        bundle.putString("dir_name", name);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment).commit();
    }

    /**
     * Third link of the recording chain; success moves on to speed, and failure logs to the server
     * and stops the chain.
     */
    public void subscribeToActivities() {

        Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_ACTIVITY_SAMPLE).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(@NonNull final com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    subscribeToSpeed();
                } else {
                    MyApplication.getInstance().sendLogsToServer("Failed to subscribe for activities");
                }
            }
        });

    }

    /**
     * First link of the chain that a granted permission starts. Each link subscribes one data type
     * on mClient and calls the next only on success; a failure logs to the server and stops the
     * chain.
     */
    public void subscribeToCalories() {

        Fitness.RecordingApi.subscribe(mClient, DataType.AGGREGATE_CALORIES_EXPENDED).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(@NonNull final com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    subscribeToDistance();
                } else {
                    MyApplication.getInstance().sendLogsToServer("Failed to subscribe for calories");
                }
            }
        });
    }

    /**
     * Second link; success moves on to activities.
     */
    public void subscribeToDistance() {

        Fitness.RecordingApi.subscribe(mClient, DataType.AGGREGATE_DISTANCE_DELTA).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(@NonNull final com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    subscribeToActivities();
                } else {
                    MyApplication.getInstance().sendLogsToServer("Failed to subscribe for distance");
                }
            }
        });

    }

    /**
     * Subscribes cumulative step counts. On success it records the subscription, marks the state
     * as authenticated, posts the googlefit or xiaomi access token once (gfit_saved_on_server true
     * means it is still due) and fetches history steps when online. It is also reached directly
     * from onConnected for a xiaomi selection.
     */
    public void subscribeToRecordingAPI() {
        Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull final com.google.android.gms.common.api.Status status) {
                        if (status.isSuccess()) {

                            SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("subscription_done", true);
                            Crashlytics.log("Successfully subscribed to Recording API");
                            SharedPreferences.Editor prefsEditor = getSharedPreferences("state", Context.MODE_PRIVATE).edit();
                            prefsEditor.putBoolean("isauthenticated", true);
                            prefsEditor.apply();
                            boolean isXiaomiConnected = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("is_xaomi_connected", false);
                            // Without a xiaomi connection the tracker becomes googlefit and the
                            // Ixsanex selection is cleared.
                            if (!isXiaomiConnected) {
                                SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("selected_tracker", "googlefit");
                                MyApplication.getInstance().setIxsanexSelected(false);
                                boolean isSavedOnServer = SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("gfit_saved_on_server", true);
                                if (isSavedOnServer) {
                                    postAccessTokenApi("googlefit");
                                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("gfit_saved_on_server", false);
                                }
                            } else {
                                if (SharedDatabase.getInstance(MainActivity.this).getPreferenceValue("gfit_saved_on_server", true)) {
                                    postAccessTokenApi("xiaomi");
                                    SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("gfit_saved_on_server", false);
                                }
                            }

                            if (MyApplication.isInternetConnected()) {
                                // As for S-Health: history when the last post is before today, else today's total.
                                if (isAvailableForBulkStepsPost())
                                    fetchStepsFromGFit();
                                else
                                    getDailyFitnessSteps();
                            } else {
                                MyApplication.getInstance().showAlerter(MainActivity.this,
                                        android.R.color.holo_red_light, getResources().getString(R.string.message_oops), getResources().getString(R.string.no_internet));
                            }

                        } else {
                            MyApplication.getInstance().sendLogsToServer("There was a problem subscribing to Recording API: " + status.getStatusMessage());
                            // A failed subscription clears subscription_done.
                            SharedDatabase.getInstance(MainActivity.this).setPreferenceValue("subscription_done", false);
                        }
                    }
                });
    }

    /**
     * Fourth link; success reaches subscribeToRecordingAPI, which subscribes step counts.
     */
    public void subscribeToSpeed() {
        Fitness.RecordingApi.subscribe(mClient, DataType.AGGREGATE_SPEED_SUMMARY).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(@NonNull final com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    subscribeToRecordingAPI();
                } else {
                    MyApplication.getInstance().sendLogsToServer("Failed to subscribe for speed");
                }
            }
        });
    }

    /**
     * Routes by name: googlefit and xiaomi share the Fit disconnect, and samsung_health goes to
     * S-Health; any other name does nothing.
     */
    @Override
    public void disconnectTracker(String trackerName) {

        if (trackerName.equalsIgnoreCase("googlefit") || trackerName.equalsIgnoreCase("xiaomi"))
            disconnectGoogleFit(trackerName);
        else if (trackerName.equalsIgnoreCase("samsung_health")) {
            disconnectShealth();
        }
    }

    /**
     * Marks the state unauthenticated first. Then, only with a connected client, it removes the
     * tracker on the server, clears the xiaomi flags for a xiaomi tracker, disables Fit for the
     * app and disconnects. A client that is not connected only gets a toast, and with no client
     * nothing more happens.
     */
    public void disconnectGoogleFit(String trackerName) {

        SharedPreferences.Editor prefsEditor = getSharedPreferences("state", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("isauthenticated", false);
        prefsEditor.apply();
        if (mClient != null) {
            if (mClient.isConnected()) {
                if (trackerName.equalsIgnoreCase("googlefit"))
                    callDeleteServicesApi("googlefit");
                else {
                    callDeleteServicesApi("xiaomi");
                    SharedDatabase.getInstance(this).setPreferenceValue("is_xaomi_selected", false);
                    SharedDatabase.getInstance(this).setPreferenceValue("is_xaomi_connected", false);
                }
                // disableFit's result is only logged on failure; the disconnect below does not
                // wait for it.
                Fitness.ConfigApi.disableFit(mClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {

                    @Override
                    public void onResult(com.google.android.gms.common.api.Status status) {

                        if (!status.isSuccess()) {
                            Log.e(TAG, "Google Fit wasn't disabled " + status);
                        }
                    }
                });
                if (mClient.isConnected())
                    mClient.disconnect();
            } else {
                Toast.makeText(this, getString(R.string.error_disconnect_google_fit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs only when both the store and the reporter exist, which means after onConnected. It
     * stops the service and the reporter, clears the S-Health flags, and sets
     * shealth_saved_on_server so a later connection posts the token again. Finally it removes
     * s_health on the server.
     */
    public void disconnectShealth() {
        if (mStore != null && mReporter != null) {
            mStore.disconnectService();
            mReporter.stop();

            MyApplication.getInstance().setShealthConnectionStatus(false);
            MyApplication.getInstance().setSHealthStatus(false);
            SharedDatabase.getInstance(this).setPreferenceValue("shealth_saved_on_server", true);
            MyApplication.getInstance().setShealthDisconnected(true);
            callDeleteServicesApi("s_health");
        }
    }
}
