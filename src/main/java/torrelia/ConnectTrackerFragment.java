/*
 * Shows the list of fitness trackers and lets the user connect, disconnect and sync them against
 * the server. onResume calls callServicesApi, and its POST_CONNECTED_DEVICES_TOKEN reply fills
 * trackerName and activityTracker. That reply then fetches the app keys, rebuilds the list and
 * sets the button label. Connecting goes from the button or a local broadcast through
 * connectToTracker, an interactor sign-in shown in the WebView and postAccessTokenApi, whose
 * success refetches the list. Disconnecting goes through warningAlertBox and disconnectTracker,
 * and a successful delete clears the shared tracker state and refetches. onAttach must run first,
 * because every path uses mContext and the host-activity callbacks it stores.
 */
package torrelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.ixsanex.sdk.model.ErrorInfo;
import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import fitness.OnTrackerDisconnect;

import fragment.LocalNavigationDrawerFragment;

import java.util.HashMap;

import model.ConnectedAppsKeysModel;
import model.ConnectedAppsTokenModel;
import model.SyncModel;

import retrofit.DividerItemDecoration;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import sleep.utils.SleepTrackerHelper;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;
import utilities.StringUtility;

import utils.SharedDatabase;

/**
 * <p>
 * Fragment to handle connection to various devices.
 * </p>
 */

public class ConnectTrackerFragment extends Fragment implements View.OnClickListener, RestCallback, TrackerConnectionContract.IxsanexLoginContract,
        TrackerConnectionContract.IxsanexLogoutContract, HelpScreenXiaomiTwo.OnXiaomiSelection, HelpScreenWeChat.OnWeChatSelection, StepsActivityAdapterParent.OnSyncTrackerListener {

    public static final String TAG = ConnectTrackerFragment.class.getSimpleName();
    public Button btnProceed;
    public ImageView ivHamburger;
    public TextView tvLinkPointsAwarded;
    public Context mContext;
    public WebView webView;
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks navigationCallbacks;
    public View parentView;
    public RecyclerView rvStepsTracker;
    /**
     * Reloaded from the "state" preferences whenever disconnectTracker handles "xiaomi" or
     * "googlefit", so its value only matters inside that call.
     */
    public boolean isAuthenticated = false;
    /**
     * Name of the main tracker the server reports as connected, or "" when none is known.
     * setButtonText and onClick use it to choose between the connect and disconnect labels.
     */
    public String trackerName = "";
    /**
     * Holds the connected "runkeeper" or "strava" entry, which the server lists separately from
     * the main tracker. It is passed to the list adapter.
     */
    public String activityTracker = "";
    public OnTrackerDisconnect onTrackerDisconnect;
    /**
     * Recomputed on each connected-list reply. It is true only when the stored selected tracker is
     * "fitbit", "misfit" or "garmin", and it decides whether the sync icon is shown.
     */
    public boolean hasConnectedTracker;
    public ImageView ivSyncTracker;
    /**
     * Kept so that connectToXiaomi and connectToWeChat can dismiss the help screen that
     * connectToTracker opened. Those callbacks assume this field was set first.
     */
    public HelpScreenFragment helpScreenFragment;

    /**
     * Asks the server to sync the connected tracker. The SYNC_TRACKER reply reaches onSuccess,
     * which toasts the server's message, or onFailure.
     */
    private void callSyncAPI() {
        String token = MyApplication.getInstance().getAuthToken();

        // A token that is blank after trimming stops here with a toast. Any other value goes to
        // the sync request.
        if (token != null && token.trim().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {
            // Passing this as the RestCallback sends the reply to this fragment's onSuccess and
            // onFailure, keyed by the service mode.
            RestService.getInstance(getActivity()).syncTracker(token,
                    new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.SYNC_TRACKER));
        }
    }

    /**
     * Connecting to a device/paltform
     *
     * @param trackerName
     */
    private void connectToTracker(String trackerName) {
        // The tracker name comes second from Runkeeper, Misfit, Fitbit and Polar, and goes first to
        // postAccessTokenApi.
        switch (trackerName) {
            case "runkeeper":
                // The WebView is made visible before each sign-in flow so the authorisation page
                // the interactor loads appears inside this screen.
                webView.setVisibility(View.VISIBLE);
                RunkeeperInteractor.getAuthorizationCodeForRunkeeper(webView,
                        (accessToken, tracker) -> {
                            // No secret or user id is sent here, so postAccessTokenApi posts only
                            // the name and the access token.
                            postAccessTokenApi(tracker, accessToken, "", "");

                        });
                break;
            case "fitbit":
                webView.setVisibility(View.VISIBLE);
                FitBitInteractor.getAuthorizationCodeForFitbit(webView,
                        (accessToken, tracker, refreshToken, userId) -> {
                            // The refresh token travels in the tokenSecret slot, so
                            // postAccessTokenApi posts it as access_token_secret together with the
                            // encoded user id.
                            postAccessTokenApi(tracker, accessToken, refreshToken, userId);
                        });
                break;
            case "misfit":
                webView.setVisibility(View.VISIBLE);
                MisFitInteractor.getAuthorizationCodeForMisfit(webView, (accessToken, tracker) -> {
                    postAccessTokenApi(tracker, accessToken, "", "");

                });
                break;
            case "strava":
                webView.setVisibility(View.VISIBLE);
                StravaInteractor.getAuthorizationCodeForStrava(webView,
                        (accessToken, refreshToken, expiresAt, tracker) -> postAccessTokenApiStrava(accessToken, tracker, expiresAt, refreshToken, ""));
                break;
            case "garmin":
                webView.setVisibility(View.VISIBLE);
                // Blanks the WebView before the Garmin flow so no earlier page stays visible.
                webView.loadUrl("about:blank");
                // No token is posted from this side for Garmin. When the interactor finishes, the
                // callback only refetches the connected list.
                GarminInteractor garminInteractor = new GarminInteractor(() -> {
                    callServicesApi();
                });
                garminInteractor.connectToGarmin(webView);
                break;
            case "xiaomi":
                // The Xiaomi and WeChat entries only open a help screen. The actual connection
                // starts when that screen calls connectToXiaomi or connectToWeChat.
                helpScreenFragment = new HelpScreenFragment((HelpScreenXiaomiTwo.OnXiaomiSelection) this, "xiaomi");
                showHelpScreens(helpScreenFragment);
                break;
            case "googlefit":
                // No server call is made for this tracker. The choice is stored locally and the
                // drawer moves to item 0, where the host activity takes over.
                SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "googlefit");
                MyApplication.preferences.edit().putBoolean("google_fit", true).apply();
                navigationCallbacks.onNavigationDrawerItemSelected(0, -1, "");
                break;
            case "s_health":
                // Clears the disconnected flag before setting the status so the app treats this
                // tracker as active, then navigates like the previous case.
                MyApplication.getInstance().setShealthDisconnected(false);
                MyApplication.getInstance().setSHealthStatus(true);
                navigationCallbacks.onNavigationDrawerItemSelected(0, -1, "");
                break;
            case "ixsanex":
                // The interactor reports back through the onIxsanexLogin callbacks. The cast to
                // Activity relies on the host that onAttach received.
                IxsanexInteractor ixsanexInteractor = new IxsanexInteractor((TrackerConnectionContract.IxsanexLoginContract) this);
                ixsanexInteractor.loginToIxsanex((Activity) mContext);
                break;
            case "wechat":
                helpScreenFragment = new HelpScreenFragment((HelpScreenWeChat.OnWeChatSelection) this, "wechat");
                showHelpScreens(helpScreenFragment);
                break;
            case "polar":
                webView.setVisibility(View.VISIBLE);
                // Here the third value is the expiry, which postAccessTokenApi posts as expires_at
                // for this tracker instead of as a secret.
                PolarInteractor.getAuthorizationCodeForPolar(getActivity(), webView, (accessToken, tracker, expiresIn, userId) -> {
                    postAccessTokenApi(tracker, accessToken, expiresIn, userId);
                });
                break;
        }
    }

    /**
     * Disconnect from a given Tracker
     * update data to API about tracker selection
     *
     * @param trackerName name of the tracker.
     */
    private void disconnectTracker(String trackerName) {
        // Any name not listed in the switch does nothing. Deletes handled by callDeleteServicesApi
        // clear local state only when the server reply succeeds.
        switch (trackerName) {
            case "runkeeper":
            case "strava":
                // For the two activity trackers, the local connected flag is cleared before the
                // delete request, whatever the result of that request.
                SharedDatabase.getInstance(mContext).setPreferenceValue("is_activity_tracker_connected", false);
                callDeleteServicesApi(trackerName);
                break;
            case "fitbit":
            case "misfit":
            case "garmin":
            case "polar":
                callDeleteServicesApi(trackerName);
                break;
            case "xiaomi":
                SharedPreferences preferences = mContext.getSharedPreferences("state", Context.MODE_PRIVATE);
                isAuthenticated = preferences.getBoolean("isauthenticated", false);
                // Xiaomi is disconnected by the host activity, and only when the stored
                // authenticated flag is true. Otherwise the confirmation has no effect.
                if (isAuthenticated)
                    onTrackerDisconnect.disconnectTracker("xiaomi");
                break;
            case "googlefit":
                SharedPreferences prefs = mContext.getSharedPreferences("state", Context.MODE_PRIVATE);
                isAuthenticated = prefs.getBoolean("isauthenticated", false);
                if (isAuthenticated)
                    onTrackerDisconnect.disconnectTracker("googlefit");
                break;
            case "s_health":
                // The host receives "samsung_health" instead of the "s_health" key used in this
                // list.
                onTrackerDisconnect.disconnectTracker("samsung_health");
                break;
            case "ixsanex":
                // The server-side delete for this tracker waits for onIxsanexLogoutSuccess, so a
                // failed logout leaves the server record in place.
                IxsanexInteractor ixsanexInteractor = new IxsanexInteractor((TrackerConnectionContract.IxsanexLogoutContract) this);
                ixsanexInteractor.logoutFromIxsanex();
                break;
            case "wechat":
                // The selected tracker is cleared locally before the delete request is sent.
                SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "");
                callDeleteServicesApi("wechat");
                break;
        }
    }

    /**
     * Adding click listners to all the views.
     */
    private void initListener() {
        // Must run after initView, which assigns these views. onClick tells them apart by view id.
        tvLinkPointsAwarded.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        ivHamburger.setOnClickListener(this);
        ivSyncTracker.setOnClickListener(this);
    }

    /**
     * Initializing all views
     *
     * @param view View
     */
    private void initView(View view) {
        ivHamburger = view.findViewById(R.id.iv_hamburger);
        tvLinkPointsAwarded = view.findViewById(R.id.tv_points_awarded_link);
        btnProceed = view.findViewById(R.id.btn_proceed);
        webView = view.findViewById(R.id.web_view);
        // The title view is only used here to set its text, so it is not kept in a field.
        TextView textView = view.findViewById(R.id.tv_title);
        rvStepsTracker = view.findViewById(R.id.rv_steps_tracker_parent);
        textView.setText(getString(R.string.title_connect_apps_and_devices));
        ivHamburger.setVisibility(View.VISIBLE);
        ivSyncTracker = view.findViewById(R.id.iv_sync);
    }

    /**
     * Utility method to check whether a string is null or empty.
     *
     * @param connectionStatus String which need to be checked.
     * @return true if the string is neither null nor empty.
     */
    private boolean isTrackerAvailable(String connectionStatus) {
        // Example: "" and null both give false, while "fitbit" gives true.
        return StringUtility.isNotNullOrEmpty(connectionStatus);
    }

    /**
     * Utility method to set text to button which varies in its state.
     */
    private void setButtonText() {
        // getString needs an attached fragment. This method is reached from network replies, which
        // can arrive after the fragment is detached.
        if (mContext != null) {
            if (isAdded()) {
                if (isTrackerAvailable(trackerName)) {
                    btnProceed.setText(getString(R.string.label_disconnect));
                } else {
                    // The label is uppercased. onClick compares it with equalsIgnoreCase, so the
                    // change of case does not break the match.
                    btnProceed.setText(getString(R.string.connect).toUpperCase());
                }
            }
        }
    }

    /**
     * Initializing Recycler View
     */
    private void setRecyclerView() {
        // Runs again after every connected-list reply and builds a new adapter from the current
        // trackerName and activityTracker each time.
        rvStepsTracker.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The divider is added only once, because this method runs repeatedly and each call would
        // otherwise stack another decoration.
        if (rvStepsTracker.getItemDecorationCount() == 0)
            rvStepsTracker.addItemDecoration(new DividerItemDecoration(mContext, null));
        rvStepsTracker.setHasFixedSize(true);
        boolean showSleepTrackerEnabled = SharedDatabase.getInstance(mContext).getPreferenceValue("allow_sleep_activities", false);
        // Later checks replace earlier choices. For example, with allow_sleep_activities true and
        // display_activity_trackers false, the list uses arrayWithoutActivityTrackerTypes.
        StepsActivityAdapterParent adapter = new StepsActivityAdapterParent(mContext,
                Constants.arrayTrackerTypes, trackerName, activityTracker, false, this);

        if (showSleepTrackerEnabled) {
            adapter = new StepsActivityAdapterParent(mContext,
                    Constants.arrayWithSleepTrackerTypes, trackerName, activityTracker, false, this);
        }

        boolean displayActivityTrackers = SharedDatabase.getInstance(mContext).getPreferenceValue("display_activity_trackers", false);
        if (!displayActivityTrackers) {
            adapter = new StepsActivityAdapterParent(mContext,
                    Constants.arrayWithoutActivityTrackerTypes, trackerName, activityTracker, false, this);
        }
        adapter.setOnSleepConfigListener(new StepsActivityAdapterParent.OnSleepConfigListener() {
            @Override
            public void onEndTime(int hourOfDay, int minute) {
                // Saves the end time, schedules its alarm, confirms with a toast and sends the end
                // date to the server.
                SleepTrackerHelper.saveSleepFinishTime(hourOfDay, minute);
                SleepTrackerHelper.setFinishSleepTimeAlarm(ConnectTrackerFragment.this.getActivity());
                Toast.makeText(ConnectTrackerFragment.this.getActivity(), ConnectTrackerFragment.this.getActivity().getResources().getString(R.string.message_data_saved), Toast.LENGTH_SHORT).show();
                HashMap<String, Object> map = new HashMap<>();
                map.put("sleep_tracker_end_time", SleepTrackerHelper.getEndDate());
                updateSleepTrackerConfig(true, map);
            }

            @Override
            public void onStartTime(int hourOfDay, int minute) {
                // Unlike onEndTime, this path shows no toast before sending the start date.
                SleepTrackerHelper.saveSleepStartTime(hourOfDay, minute);
                SleepTrackerHelper.setSleepTimeAlarm(ConnectTrackerFragment.this.getActivity());
                HashMap<String, Object> map = new HashMap<>();
                map.put("sleep_tracker_start_time", SleepTrackerHelper.getStartDate());
                updateSleepTrackerConfig(true, map);
            }

            @Override
            public void onStatusChanged(boolean isSleepTrackerEnabled) {

                if (isSleepTrackerEnabled) {

                    // Enabling re-saves the stored start and end times so both alarms are
                    // scheduled again, then sends both dates.
                    SleepTrackerHelper.saveSleepStartTime(SleepTrackerHelper.getSleepStartTimeHour(),
                            SleepTrackerHelper.getSleepStartTimeMinutes());
                    SleepTrackerHelper.setSleepTimeAlarm(ConnectTrackerFragment.this.getActivity());
                    SleepTrackerHelper.saveSleepFinishTime(SleepTrackerHelper.getSleepEndTimeHour(),
                            SleepTrackerHelper.getSleepEndTimeMinutes());
                    SleepTrackerHelper.setFinishSleepTimeAlarm(ConnectTrackerFragment.this.getActivity());

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("sleep_tracker_start_time", SleepTrackerHelper.getStartDate());
                    map.put("sleep_tracker_end_time", SleepTrackerHelper.getEndDate());
                    updateSleepTrackerConfig(true, map);
                } else {
                    // Disabling sends only the status and name fields that
                    // updateSleepTrackerConfig adds.
                    updateSleepTrackerConfig(false, new HashMap<>());
                }
            }
        });
        rvStepsTracker.setAdapter(adapter);
    }

    private void showHelpScreens(Fragment fragment) {
        // The help screen is added by tag with no container view. commitAllowingStateLoss lets the
        // commit go ahead even after the activity state is saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(fragment, "XiaomiHelpScreen");
        ft.commitAllowingStateLoss();
    }

    private void updateSleepTrackerConfig(boolean sleepTrackerStatus, HashMap<String, Object> map) {
        // Returns without a request when the fragment has no activity, because RestService needs
        // one.
        if (getActivity() == null) {
            return;
        }
        // Adds the status and name keys to the caller's map, so the request always carries them
        // next to any times given.
        map.put("sleep_tracker_status", sleepTrackerStatus);
        map.put("name", "sleep_tracker");
        // The reply goes to its own empty callback, so SLEEP_TRACKER_CONFIG results never reach
        // this fragment's onSuccess or onFailure.
        RestService.getInstance(getActivity()).updateSleepTrackerConfig(MyApplication.getInstance().getAuthToken(),
                map,
                new MyCallback<>(getActivity(), new RestCallback() {
                    @Override
                    public void onFailure(Call call, Throwable e, GlobalVariables.SERVICE_MODE serviceMode) {
                        // The result of this call is not used.
                    }

                    @Override
                    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE serviceMode) {
                        // The result of this call is not used.
                    }
                }, true, GlobalVariables.SERVICE_MODE.SLEEP_TRACKER_CONFIG));
    }

    /**
     * Sends the delete request for the named tracker. On success, onSuccess clears trackerName,
     * activityTracker and the adapter's selection, then refetches the list.
     */
    public void callDeleteServicesApi(String trackerName) {
        if (MyApplication.isInternetConnected()) {

            String authToken = MyApplication.getInstance().getAuthToken();
            RestService.getInstance(mContext).deleteServiceAPI(authToken, trackerName,
                    new MyCallback<>(mContext, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_TOKEN_DELETE));
        } else {
            Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the connected trackers from the API.
     */
    public void callServicesApi() {
        // Starts the main refresh cycle. The POST_CONNECTED_DEVICES_TOKEN reply updates state,
        // fetches the keys, rebuilds the list and sets the button label.
        if (MyApplication.isInternetConnected()) {
            String authToken = MyApplication.getInstance().getAuthToken();
            RestService.getInstance(mContext).connectedAppsToken(authToken,
                    new MyCallback<>(mContext, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_TOKEN));
        } else {
            // With no connection, a red alert is shown and the screen keeps its current state.
            MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_red_light,
                    getResources().getString(R.string.message_oops),
                    getResources().getString(R.string.no_internet));
        }
    }


    @Override
    public void connectToWeChat() {
        // WeChat is connected by posting its name with an empty token. The help screen is then
        // dismissed.
        postAccessTokenApi("wechat", "", "", "");
        helpScreenFragment.dismissAllowingStateLoss();
    }

    @Override
    public void connectToXiaomi() {
        // Xiaomi is never posted to the server from here. The button is disabled and the choice is
        // stored before the host moves to drawer item 0.
        helpScreenFragment.dismissAllowingStateLoss();
        btnProceed.setClickable(false);
        SharedDatabase.getInstance(mContext).setPreferenceValue("is_xaomi_selected", true);
        SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "xiaomi");
        navigationCallbacks.onNavigationDrawerItemSelected(0, -1, "");

    }

    /**
     * Called after every connected-list reply. Its CONNECTED_APPS_KEYS reply fills
     * ConnectedAppsConstants, which the sign-in flows read.
     */
    public void getConnectedAppsKeys() {
        if (MyApplication.isInternetConnected()) {

            RestService.getInstance(mContext).getConnectedAppsKeys(MyApplication.getInstance().getAuthToken(),
                    new MyCallback<>(mContext, this, true, GlobalVariables.SERVICE_MODE.CONNECTED_APPS_KEYS));
        } else {
            MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_red_light,
                    getResources().getString(R.string.message_oops),
                    getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onIxsanexLoginCancel() {
        // Cancel and failure both clear the app-wide selected flag.
        MyApplication.getInstance().setIxsanexSelected(false);
    }

    @Override
    public void onIxsanexLoginFail(String errorMessage) {
        MyApplication.getInstance().setIxsanexSelected(false);
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onIxsanexLoginSuccess() {
        // The choice is stored first. The access-token post runs on the UI thread and posts the
        // name with an empty token.
        SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "ixsanex");
        SharedDatabase.getInstance(mContext).setPreferenceValue("first_time_ixsanex", false);
        MyApplication.getInstance().setIxsanexSelected(true);
        ((Activity) mContext).runOnUiThread(() -> postAccessTokenApi("ixsanex", "", "", ""));

    }

    @Override
    public void onIxsanexLogoutFail(ErrorInfo errorInfo) {
        // A failed logout restores Ixsanex as the selected tracker, so local state matches the
        // account that is still logged in.
        SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "ixsanex");
        // Also sets the app-wide flag back to true. The toast joins the fixed message with the
        // error text and is shown on the UI thread.
        MyApplication.getInstance().setIxsanexSelected(true);
        getActivity().runOnUiThread(() -> {
            Toast.makeText(mContext, getString(R.string.ixsanex_logout_unsuccessful) + errorInfo.getMessage(), Toast.LENGTH_LONG).show();
        });

    }

    @Override
    public void onIxsanexLogoutSuccess() {
        // Clears the local choice, then sends the server delete on the UI thread.
        SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "");
        getActivity().runOnUiThread(() -> {
            callDeleteServicesApi("ixsanex");
        });
        MyApplication.getInstance().setIxsanexSelected(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        navigationCallbacks = (LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) context;
        onTrackerDisconnect = (OnTrackerDisconnect) mContext;
    }

    @Override
    public void onClick(View v) {
        // Each click is dispatched by view id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_hamburger:
                MainActivity.drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_points_awarded_link:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://guide.example/activity-converter/"));
                startActivity(browserIntent);
                break;
            case R.id.iv_sync:
                callSyncAPI();
                break;
            case R.id.btn_proceed:
                String buttonText = String.valueOf(btnProceed.getText());
                // A disconnect needs both a connected tracker and the disconnect label. Confirming
                // in the dialog then calls disconnectTracker.
                if (isTrackerAvailable(trackerName) && buttonText.equalsIgnoreCase(getString(R.string.label_disconnect))) {
                    warningAlertBox(trackerName);
                } else if (isTrackerAvailable(StepsActivityAdapterParent.selectedTracker) && buttonText.equalsIgnoreCase(getString(R.string.connect))) {
                    connectToTracker(StepsActivityAdapterParent.selectedTracker);
                } else {
                    Toast.makeText(mContext, getString(R.string.message_select_tracker), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu replace the host's menu while this screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears the existing menu before inflating the sync menu. The sync item is always hidden,
        // so syncing goes through iv_sync or the list callback.
        menu.clear();
        inflater.inflate(R.menu.menu_sync_tracker, menu);
        MenuItem itemSync = menu.findItem(R.id.itemSync);
        itemSync.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_steps_activity_tracker, container, false);
        // The cast requires the host to be MainActivity. The toolbar title is set before the views
        // are looked up.
        CenteredTitleToolbar toolbar = ((MainActivity) getActivity()).getToolbar();
        toolbar.setTitle(mContext.getString(R.string.header_connect_apps_and_devices).toUpperCase());
        AppUtility.formatToolbar(toolbar, mContext, 4, 55, R.style.ToolbarTheme, R.drawable.menu_icon);
        initView(view);
        initListener();
        // Uses MainActivity's static toolbar and drawer, so the navigation icon opens the drawer
        // while this screen is shown.
        MainActivity.mToolbar.setNavigationOnClickListener((View v) -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));
        parentView = view;
        return view;
    }

    @Override
    public void onFailure(Call call, Throwable e, GlobalVariables.SERVICE_MODE serviceMode) {
        // Failures are shown only while the fragment is attached, as a toast with the error's
        // localised message. Modes not listed are ignored.
        if (null != mContext && isAdded()) {
            switch (serviceMode) {
                case POST_CONNECTED_DEVICES_ACCESS_TOKEN:
                case POST_CONNECTED_DEVICES_TOKEN_DELETE:
                case CONNECTED_APPS_KEYS:
                case POST_CONNECTED_DEVICES_TOKEN:
                case SYNC_TRACKER:
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.itemSync) {
            callSyncAPI();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so neither receiver runs while the screen is
        // paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(connectionStatusReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(trackerConnectionReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Browsing history is cleared before each refresh. The receivers are registered only after
        // the fetch has been sent.
        AppUtility.clearBrowsingHistory(mContext);
        callServicesApi();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(connectionStatusReceiver, new IntentFilter("connection_status"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(trackerConnectionReceiver, new IntentFilter("broadcast_tracker_selection"));
    }

    /**
     * Receiver to update the connection status of the trackers
     */
    public BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connection-status broadcast clears all three tracker values, including the
            // adapter's static selection, before the list is fetched again.
            trackerName = "";
            StepsActivityAdapterParent.selectedTracker = "";
            activityTracker = "";
            callServicesApi();
        }
    };


    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {
            // The connect toast and the refetch run only while the fragment is attached.
            case POST_CONNECTED_DEVICES_ACCESS_TOKEN:
                if (null != mContext && isAdded()) {
                    Toast.makeText(mContext, getString(R.string.successfully_connected), Toast.LENGTH_LONG).show();
                    callServicesApi();
                }
                break;
            case POST_CONNECTED_DEVICES_TOKEN_DELETE:
                // After a delete succeeds, the same three values are cleared and the list is
                // refetched. The refetch sets the button back to connect.
                trackerName = "";
                StepsActivityAdapterParent.selectedTracker = "";
                activityTracker = "";
                callServicesApi();
                break;
            case CONNECTED_APPS_KEYS:
                // A null body sets every key and URL below to null, except the two Ixsanex values,
                // which are always assigned fixed strings.
                ConnectedAppsKeysModel model = (ConnectedAppsKeysModel) response.body();
                // A null body sets every key and URL to null except the Ixsanex pair, which always
                // gets fixed strings. A later sign-in flow reads whatever is stored here.
                ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY = model != null ? model.getFitbitNewClientKey() : null;
                ConnectedAppsConstants.FITBIT_APPCALLBACK = model != null ? model.getFitbitReturnUrl() : null;
                ConnectedAppsConstants.FITBIT_APP_CLIENT_SECRET = model != null ? model.getFitbitClientSecret() : null;
                ConnectedAppsConstants.FITBIT_APP_CONSUMER_KEY = model != null ? model.getFitbitClientKey() : null;
                ConnectedAppsConstants.RUNKEEPER_CALLBACK_URL = model != null ? model.getRunkeeperReturnUrl() : null;
                ConnectedAppsConstants.RUNKEEPER_SECRET_KEY = model != null ? model.getRunkeeperSecretKey() : null;
                ConnectedAppsConstants.RUNKEEPER_CLIENT_KEY = model != null ? model.getRunkeeperClientId() : null;
                ConnectedAppsConstants.STRAVA_CALLBACK_URL = model != null ? model.getStravaReturnUrl() : null;
                ConnectedAppsConstants.STRAVA_CLIENT_KEY = model != null ? model.getStravaClientId() : null;
                ConnectedAppsConstants.STRAVA_SECRET_KEY = model != null ? model.getStravaClientSecret() : null;
                ConnectedAppsConstants.MISFIT_CALLBACK_URL = model != null ? model.getMisfitRedirectUrl() : null;
                ConnectedAppsConstants.MISFIT_CLIENT_KEY = model != null ? model.getMisfitClientKey() : null;
                ConnectedAppsConstants.MISFIT_SECRET_KEY = model != null ? model.getMisfitSecretKey() : null;
                ConnectedAppsConstants.GARMIN_AUTH_URL = model != null ? model.getGarminAuthUrl() : null;
                ConnectedAppsConstants.IXSANEX_CLIENT_KEY = "YOUR_IXSANEX_CLIENT_KEY";
                ConnectedAppsConstants.IXSANEX_SECRET_KEY = "YOUR_IXSANEX_SECRET_KEY";
                ConnectedAppsConstants.POLAR_CALLBACK_URL = model != null ? model.getPolarRedirectUrl() : null;
                ConnectedAppsConstants.POLAR_CLIENT_KEY = model != null ? model.getPolatClientID() : null;
                ConnectedAppsConstants.POLAR_SECRET_KEY = model != null ? model.getPolarClientSecret() : null;
                break;
            case POST_CONNECTED_DEVICES_TOKEN:
                ConnectedAppsTokenModel tokenModel = (ConnectedAppsTokenModel) response.body();
                // Reset before the results are read, then invalidateOptionsMenu asks the host to
                // rebuild its menu.
                hasConnectedTracker = false;
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();


                if (null != tokenModel && !tokenModel.getResults().isEmpty()) {

                    // Later results overwrite earlier ones. Example: [fitbit, strava,
                    // sleep_tracker] gives trackerName "fitbit", activityTracker "strava", and
                    // "sleep_tracker" is skipped.
                    for (int i = 0; i < tokenModel.getResults().size(); i++) {
                        String trackerName = tokenModel.getResults().get(i).getName();
                        if (trackerName.equalsIgnoreCase("runkeeper")
                                || trackerName.equalsIgnoreCase("strava")) {
                            SharedDatabase.getInstance(mContext).setPreferenceValue("is_activity_tracker_connected", true);
                            activityTracker = trackerName;
                        } else if (!trackerName.equalsIgnoreCase("sleep_tracker")) {
                            SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", trackerName);
                            ConnectTrackerFragment.this.trackerName = trackerName;
                        }
                    }


                    // Reads back the stored value the loop may have written, so a value kept from
                    // an earlier session also counts.
                    String trackerConnected = SharedDatabase.getInstance(mContext).getPreferenceValue("selected_tracker", "");
                    if (trackerConnected.equalsIgnoreCase("fitbit")
                            || trackerConnected.equalsIgnoreCase("misfit")
                            || trackerConnected.equalsIgnoreCase("garmin")
                    ) {
                        hasConnectedTracker = true;
                    }
                    if (hasConnectedTracker) {
                        ivSyncTracker.setVisibility(View.VISIBLE);
                    } else {
                        ivSyncTracker.setVisibility(View.GONE);
                    }

                } else if (null != tokenModel && tokenModel.getResults().isEmpty()) {
                    ivSyncTracker.setVisibility(View.GONE);
                    SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "");
                }
                // Runs after every reply, whether the list is empty or not. The list is rebuilt
                // before the label is set, both from the updated trackerName.
                getConnectedAppsKeys();
                setRecyclerView();
                setButtonText();
                AppUtility.clearBrowsingHistory(mContext);


                break;
            case SYNC_TRACKER:

                SyncModel syncModel = (SyncModel) response.body();
                // Shows the server's sync message as a long toast.
                Toast.makeText(mContext, syncModel.getMessage(), Toast.LENGTH_LONG).show();

                break;
        }
    }

    @Override
    public void onSyncTracker() {
        // The list adapter's sync request goes through the same path as the sync icon.
        callSyncAPI();
    }

    /**
     * Posts the access token of a connected tracker.
     *
     * @param tracker       name of the tracker.
     * @param accessToken   access token.
     * @param tokenSecret   token secret for fitbit, expiry time for polar.
     * @param encodedUserId encoded user id for fitbit and polar.
     */
    public void postAccessTokenApi(String tracker, String accessToken, String tokenSecret, String encodedUserId) {
        if (MyApplication.isInternetConnected()) {
            HashMap<String, Object> finalHashMap = new HashMap<>();
            finalHashMap.put("name", tracker);
            finalHashMap.put("access_token", accessToken);
            // Only "fitbit" and "polar" send a third value and a user id, and the third value's
            // key depends on which of the two it is.
            if (tracker.equalsIgnoreCase("fitbit") || tracker.equalsIgnoreCase("polar")) {
                if (tracker.equalsIgnoreCase("fitbit"))
                    finalHashMap.put("access_token_secret", tokenSecret);
                else
                    finalHashMap.put("expires_at", tokenSecret);
                finalHashMap.put("encoded_user_id", encodedUserId);
            }
            RestService.getInstance(mContext).postAccessTokenAPI(MyApplication.getInstance().getAuthToken(),
                    finalHashMap, new MyCallback<>(mContext, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_ACCESS_TOKEN));
        } else {
            MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_red_light,
                    getResources().getString(R.string.message_oops),
                    getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts the access token of a Strava connection.
     *
     * @param accessToken  access token.
     * @param tracker      name of the tracker.
     * @param expiresAt    expiry time of the token.
     * @param refreshToken token secret.
     * @param unused       not used.
     */
    public void postAccessTokenApiStrava(String accessToken, String tracker, String expiresAt, String refreshToken, String unused) {
        // expiresAt must be a decimal whole-number string. Integer.parseInt throws
        // NumberFormatException otherwise, and the value is posted as a number, not as text.
        if (MyApplication.isInternetConnected()) {
            HashMap<String, Object> finalHashMap = new HashMap<>();
            // The refresh token is posted as the token secret. The fifth argument is not used.
            finalHashMap.put("name", tracker);
            finalHashMap.put("access_token_secret", refreshToken);
            finalHashMap.put("access_token", accessToken);
            finalHashMap.put("expires_at", Integer.parseInt(expiresAt));
            RestService.getInstance(mContext).postAccessTokenAPI(MyApplication.getInstance().getAuthToken(),
                    finalHashMap, new MyCallback<>(mContext, this, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_ACCESS_TOKEN));
        } else {
            MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_red_light,
                    getResources().getString(R.string.message_oops),
                    getResources().getString(R.string.no_internet));
        }
    }


    /**
     * Receives a row's tracker and button label from the list through a local broadcast. It
     * connects or asks to disconnect, just as the main button does.
     */
    public BroadcastReceiver trackerConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras, or with an empty tracker or label, is ignored without
            // any message.
            if (null != intent.getExtras()) {
                String trackerName = intent.getExtras().getString("tracker");
                String btnName = intent.getExtras().getString("button_text");
                if (StringUtility.isNotNullOrEmpty(trackerName) && StringUtility.isNotNullOrEmpty(btnName)) {
                    // The labels are matched ignoring case, so an uppercased connect label still
                    // leads to connectToTracker.
                    if (btnName.equalsIgnoreCase(mContext.getResources().getString(R.string.connect))) {
                        connectToTracker(trackerName);
                    } else if (btnName.equalsIgnoreCase(mContext.getResources().getString(R.string.label_disconnect))) {
                        warningAlertBox(trackerName);
                    } else {
                        Toast.makeText(mContext, getString(R.string.message_select_tracker), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Showing typical alertbox for warning users before disconnecting a tracker.
     *
     * @param trackerName
     */
    public void warningAlertBox(final String trackerName) {
        // Confirmation dialog before any disconnect. Only the continue button reaches
        // disconnectTracker, and cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_warning);
        // The message puts the tracker name in two places. For example, "fitbit" becomes the
        // disconnecting text, then fitbit, then the disconnect message, then fitbit again.
        builder.setMessage(String.format("%s %s %s %s ", getString(R.string.disconnecting), trackerName, getString(R.string.disconnect_tracker_message), trackerName));
        builder.setPositiveButton(R.string.label_continue, (dialog, which) -> disconnectTracker(trackerName));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }
}
