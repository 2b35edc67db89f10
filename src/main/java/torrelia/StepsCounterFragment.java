/*
 * Shows which step-counting tracker is linked and lets the user connect or disconnect exactly one
 * at a time. onCreateView binds the views and picks which panel to show (Ixsanex, S Health or Google
 * Fit) from flags kept in MyApplication. Each click handler checks the is*Connected flags
 * inherited from the parent, so a second tracker is refused with a toast. callServicesApi clears
 * the server-backed flags, fetches the list of linked services and rebuilds the flags, the button
 * labels and the stored "selected_tracker". Ixsanex SDK callbacks all pass through
 * ixsanexConnectionStatus, which posts its UI work to the UI thread, and sync results come back
 * through the RestCallback methods.
 */
package torrelia;

import HttpRequest.AsyncRequest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentTransaction;

import application.MyApplication;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.CheckAuthorizeCallback;
import com.ixsanex.sdk.callback.LoginCallback;
import com.ixsanex.sdk.callback.LogoutCallback;
import com.ixsanex.sdk.exception.MissingAttributeException;
import com.ixsanex.sdk.model.AuthData;
import com.ixsanex.sdk.model.DeploymentType;
import com.ixsanex.sdk.model.ErrorInfo;
import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import fitness.OnTrackerDisconnect;

import java.util.ArrayList;

import model.SyncModel;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.SharedDatabase;

/**
 * The connection flags, sharedPreferences, connectionDetector, drawerCallbacks and the
 * authorization helpers are not declared here, so they come from AppsDevicesFragment and are
 * shared with it.
 */
public class StepsCounterFragment extends AppsDevicesFragment implements RestCallback<ResponseBody> {

    public final String TAG = StepsCounterFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView; callServicesApi and the Ixsanex callbacks write to these views, so
     * they must not run before the view exists.
     */
    public LinearLayout accelerometerLayout, gfitLayout, linearShealth;
    /**
     * Button captions: connect is upper-cased once in onCreateView, disconnect is used as the
     * string resource gives it.
     */
    public String connect, disconnect;
    public TextView tvIxsanex, tvFitbit, tvGarmin, tvGoogle, tvMisfit, tvPhone, tvShealth;
    public WebView webView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the
     * SharedDatabase calls there already have a context.
     */
    public Context mContext;
    /**
     * The host activity cast in onAttach; it is told when Google Fit or S Health is switched off.
     */
    public OnTrackerDisconnect onTrackerDisconnect;
    public ImageView ivSync;
    /**
     * A snapshot read in onCreateView; later Ixsanex changes update MyApplication, not this field.
     */
    public boolean isIxsanexSelected = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_steps_counter, container, false);
        connect = getString(R.string.connect).toUpperCase();
        disconnect = getString(R.string.label_disconnect);

        LinearLayout panelLayout = view.findViewById(R.id.panel);
        TextView tvActivityTracker = view.findViewById(R.id.tv_activity_tracker);
        LinearLayout individual = view.findViewById(R.id.individual);

        // The per-tracker section stays hidden unless "display_activity_trackers" is true; a
        // missing preference counts as false.
        if (SharedDatabase.getInstance(mContext).getPreferenceValue("display_activity_trackers", false)) {
            individual.setVisibility(View.VISIBLE);
        } else {
            individual.setVisibility(View.GONE);
        }

        tvFitbit = view.findViewById(R.id.tv_fitbit);
        tvGoogle = view.findViewById(R.id.tv_google_fit);
        tvMisfit = view.findViewById(R.id.tv_misfit);
        tvIxsanex = view.findViewById(R.id.tv_ixsanex);
        webView = view.findViewById(R.id.web_view);
        tvGarmin = view.findViewById(R.id.tv_garmin);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvShealth = view.findViewById(R.id.tv_s_health);
        gfitLayout = view.findViewById(R.id.linear_gfit);
        accelerometerLayout = view.findViewById(R.id.linear_steps);
        linearShealth = view.findViewById(R.id.linear_shealth);
        ivSync = view.findViewById(R.id.iv_sync);

        // Ixsanex takes priority over S Health, and S Health over Google Fit. In the Ixsanex case the
        // panel is chosen later, when the SDK check reaches ixsanexConnectionStatus.
        isIxsanexSelected = MyApplication.getInstance().getIsIxsanexSelected();

        if (isIxsanexSelected) {
            checkIxsanexConnection();
        } else if (MyApplication.getInstance().isShealthEnabled()) {
            accelerometerLayout.setVisibility(View.GONE);
            gfitLayout.setVisibility(View.GONE);
            linearShealth.setVisibility(View.VISIBLE);

            // The S Health label, and the isShealthConnected field that the click handlers read,
            // come from MyApplication's selection flag.
            if (MyApplication.getInstance().isShealthSelected()) {
                isShealthConnected = true;
                tvShealth.setText(disconnect);
                tvShealth.setBackgroundResource(R.drawable.round_blue_backgound);
            } else {
                tvShealth.setText(connect);
                tvShealth.setBackgroundResource(R.drawable.round_red_background);
            }
        } else {
            linearShealth.setVisibility(View.GONE);
            accelerometerLayout.setVisibility(View.GONE);
            gfitLayout.setVisibility(View.VISIBLE);

            // The Google Fit state comes from the parent's "isauthenticated" preference. When it
            // is true, "googlefit" is also saved as the selected tracker and the S Health flag is
            // cleared, so the stored choice matches the label.
            isGoogleFitAuthenticated = sharedPreferences.getBoolean("isauthenticated", false);
            if (isGoogleFitAuthenticated) {
                tvGoogle.setText(disconnect);
                tvGoogle.setBackgroundResource(R.drawable.round_blue_backgound);
                isGoogleFitConnected = true;
                SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "googlefit");
                SharedDatabase.getInstance(mContext).setPreferenceValue("is_s_hea_l_th_selected", false);
            } else {
                tvGoogle.setText(connect);
                tvGoogle.setBackgroundResource(R.drawable.round_red_background);
                isGoogleFitConnected = false;
            }
        }

        // The header opens the navigation drawer through the static drawerLayout held by
        // MainActivity.
        panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        tvActivityTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToActivityTracker();
            }
        });

        // Checks run in a fixed order. If this tracker is already linked, a confirmation dialog
        // offers to disconnect it. If any other tracker is linked, a toast refuses. A linked polar
        // gets its own message. Only after these checks does the callback URL decide between
        // "unavailable" and opening the web view for authorization.
        tvMisfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMisfitConnected) {
                    warningAlertBox("misfit");
                } else if (isFitbitConnected || isGoogleFitConnected || isPhoneConnected || isShealthConnected
                        || isGarminConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_LONG).show();
                } else if (isPolarConnected) {
                    Toast.makeText(getActivity(), R.string.polar_already_connected, Toast.LENGTH_LONG).show();
                } else {
                    // A blank or whitespace-only callback URL means there is nowhere to return to,
                    // so the web view is never shown.
                    if (ConnectedAppsConstants.MISFIT_CALLBACK_URL.trim().equals("")) {
                        Toast.makeText(getActivity(), R.string.tracker_unavailable, Toast.LENGTH_SHORT).show();
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        getMisfitAuthorizationCode(webView);
                    }
                }
            }
        });

        // Same order as the misfit handler, except that there is no callback-URL check before the
        // web view is shown.
        tvFitbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFitbitConnected) {
                    warningAlertBox("fitbit");
                } else if (isMisfitConnected || isGoogleFitConnected || isPhoneConnected || isShealthConnected
                        || isGarminConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_LONG).show();
                } else if (isPolarConnected) {
                    Toast.makeText(getActivity(), R.string.polar_already_connected, Toast.LENGTH_LONG).show();
                } else {
                    webView.setVisibility(View.VISIBLE);
                    getFitbitAuthorizationCode(webView);
                }
            }
        });

        // The no-argument warningAlertBox defined below is used here; it asks before logging out
        // of the Ixsanex SDK, while the server trackers use the parent's named variant.
        tvIxsanex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isIxsanexConnected) {
                    warningAlertBox();
                } else if (isFitbitConnected || isMisfitConnected || isGoogleFitConnected || isPhoneConnected
                        || isShealthConnected || isGarminConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_LONG).show();
                } else if (isPolarConnected) {
                    Toast.makeText(getActivity(), R.string.polar_already_connected, Toast.LENGTH_LONG).show();
                } else {
                    loginToIxsanex();
                }
            }
        });

        // The phone source is toggled locally only, with no server call. Connecting saves "phone"
        // as the selected tracker and jumps to drawer item 0, position -1, empty tag.
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneConnected) {
                    tvPhone.setText(connect);
                    tvPhone.setBackgroundResource(R.drawable.round_red_background);
                    isPhoneConnected = false;
                } else if (isFitbitConnected || isMisfitConnected || isPolarConnected || isGoogleFitConnected
                        || isShealthConnected || isGarminConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_SHORT).show();
                } else {
                    tvPhone.setText(disconnect);
                    tvPhone.setBackgroundResource(R.drawable.round_blue_backgound);
                    isPhoneConnected = true;
                    SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "phone");
                    drawerCallbacks.onNavigationDrawerItemSelected(0, -1, "");
                }
            }
        });

        // Disconnecting notifies the host first, then resets the label. Connecting does not change
        // the label: it turns off S Health, sets the "google_fit" preference and navigates to item
        // 0. This screen shows Google Fit as connected only when onCreateView later reads
        // "isauthenticated" as true.
        tvGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGoogleFitConnected) {
                    onTrackerDisconnect.disconnectTracker("googlefit");
                    tvGoogle.setText(connect);
                    tvGoogle.setBackgroundResource(R.drawable.round_red_background);
                    isGoogleFitConnected = false;
                } else if (isFitbitConnected || isMisfitConnected || isPolarConnected || isShealthConnected
                        || isPhoneConnected || isGarminConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_SHORT).show();
                } else {
                    MyApplication.getInstance().setSHealthStatus(false);
                    MyApplication.preferences.edit().putBoolean("google_fit", true).apply();
                    drawerCallbacks.onNavigationDrawerItemSelected(0, -1, "");
                }
            }
        });

        // Mirrors the Google Fit handler. Disconnecting resets the label and tells the host
        // "samsung_health". Connecting clears the disconnected marker, enables S Health in
        // MyApplication and navigates to item 0.
        tvShealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShealthConnected) {
                    tvShealth.setText(connect);
                    tvShealth.setBackgroundResource(R.drawable.round_red_background);
                    isShealthConnected = false;
                    onTrackerDisconnect.disconnectTracker("samsung_health");
                } else if (isFitbitConnected || isMisfitConnected || isPolarConnected || isGoogleFitConnected
                        || isPhoneConnected || isGarminConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_SHORT).show();
                } else {
                    MyApplication.getInstance().setShealthDisconnected(false);
                    MyApplication.getInstance().setSHealthStatus(true);
                    drawerCallbacks.onNavigationDrawerItemSelected(0, -1, "");
                }
            }
        });

        // Same order of checks as the other server trackers; the web view is loaded with
        // about:blank first so any page left from an earlier authorization is not shown before the
        // new flow starts.
        tvGarmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGarminConnected) {
                    warningAlertBox("garmin");
                } else if (isFitbitConnected || isMisfitConnected || isGoogleFitConnected || isShealthConnected
                        || isPhoneConnected || isIxsanexConnected) {
                    Toast.makeText(getActivity(), R.string.tracker_already_connected, Toast.LENGTH_LONG).show();
                } else if (isPolarConnected) {
                    Toast.makeText(getActivity(), R.string.polar_already_connected, Toast.LENGTH_LONG).show();
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl("about:blank");
                    connectToGarmin(webView);
                }
            }
        });

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSyncAPI();
            }
        });

        return view;
    }

    /**
     * Needs a non-blank auth token. An empty or whitespace-only token shows a generic error and
     * sends no request.
     */
    private void callSyncAPI() {

        String authToken = MyApplication.getInstance().getAuthToken();

        if (authToken.trim().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        // SYNC_TRACKER is passed as the service mode so the response reaches the matching case in
        // onSuccess or onFailure; this fragment is the RestCallback receiving it.
        RestService.getInstance(getActivity()).syncTracker(authToken, new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.SYNC_TRACKER));
    }

    /**
     * Only SYNC_TRACKER is handled here: the body is cast to SyncModel and its message is shown.
     * Any other mode is ignored.
     */
    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {

        switch (serviceMode) {
            case SYNC_TRACKER:
                SyncModel syncModel = (SyncModel) response.body();
                Toast.makeText(getActivity(), syncModel.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * On a failed sync the throwable's localized message is shown as a short toast; the UI state
     * is left as it was.
     */
    @Override
    public void onFailure(Call<Response<ResponseBody>> call, @NonNull Throwable t, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {
            case SYNC_TRACKER:
                Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Every server-backed flag and label is reset before the request, so a tracker missing from
     * the response ends up disconnected. The Google Fit, S Health and phone flags are not touched
     * here.
     */
    @Override
    public void callServicesApi() {
        isFitbitConnected = false;
        isMisfitConnected = false;
        isPolarConnected = false;
        isIxsanexConnected = false;
        isGarminConnected = false;

        tvFitbit.setText(connect);
        tvFitbit.setBackgroundResource(R.drawable.round_red_background);
        tvMisfit.setText(connect);
        tvMisfit.setBackgroundResource(R.drawable.round_red_background);
        tvGarmin.setText(connect);
        tvGarmin.setBackgroundResource(R.drawable.round_red_background);

        // The Ixsanex label is set from MyApplication's selection flag before any response arrives;
        // the response may change it again.
        if (MyApplication.getInstance().getIsIxsanexSelected()) {
            tvIxsanex.setText(disconnect);
            tvIxsanex.setBackgroundResource(R.drawable.round_blue_backgound);
        } else {
            tvIxsanex.setText(connect);
            tvIxsanex.setBackgroundResource(R.drawable.round_red_background);
        }

        // When offline, only a toast is shown, and the flags and labels stay in the reset state
        // set above.
        if (connectionDetector.isConnectingToInternet()) {

            ArrayList list = new ArrayList<>(2);
            AsyncRequest asyncRequest = new AsyncRequest(getActivity(), new AsyncRequest.OnAsyncRequestComplete() {

                @Override
                public void asyncResponse(@Nullable String response) {

                    // A null response leaves everything as reset above. A JSONException is only
                    // logged, with the same result for anything not yet changed.
                    if (response != null) { //Tracker list is returned from services

                        try {
                            String newTracker = "";
                            JSONObject trackerJsonObject = new JSONObject(response);

                            JSONArray jsonArray = trackerJsonObject.getJSONArray("results");

                            // Every expected field is read so an incomplete response fails before any state changes;
                            // the token secret and encoded user id, which not every tracker has, may be missing
                            trackerJsonObject.get("count");
                            trackerJsonObject.get("next");
                            trackerJsonObject.get("previous");

                            for (int inc = 0; inc < jsonArray.length(); inc++) {
                                jsonArray.getJSONObject(inc).getInt("user");
                                jsonArray.getJSONObject(inc).getString("name");
                                jsonArray.getJSONObject(inc).getString("access_token");
                                jsonArray.getJSONObject(inc).optString("access_token_secret");
                                jsonArray.getJSONObject(inc).optString("encoded_user_id");

                            }

                            // Each recognized name sets its flag, and every name except ixsanex and
                            // an unknown one overwrites newTracker, so the last match wins. For
                            // example, results [fitbit, garmin] set both flags and leave
                            // newTracker "garmin". polar sets no label, and ixsanex sets no
                            // newTracker.
                            for (int inc = 0; inc < jsonArray.length(); inc++) {
                                String trackerName = jsonArray.getJSONObject(inc).getString("name");

                                if (trackerName.equals("fitbit")) {
                                    tvFitbit.setText(disconnect);
                                    tvFitbit.setBackgroundResource(R.drawable.round_blue_backgound);
                                    isFitbitConnected = true;
                                    newTracker = "fitbit";
                                } else if (trackerName.equalsIgnoreCase("misfit")) {
                                    tvMisfit.setText(disconnect);
                                    tvMisfit.setBackgroundResource(R.drawable.round_blue_backgound);
                                    isMisfitConnected = true;
                                    newTracker = "misfit";
                                } else if (trackerName.equalsIgnoreCase("garmin")) {
                                    tvGarmin.setText(disconnect);
                                    tvGarmin.setBackgroundResource(R.drawable.round_blue_backgound);
                                    isGarminConnected = true;
                                    newTracker = "garmin";
                                } else if (trackerName.equalsIgnoreCase("polar")) {
                                    isPolarConnected = true;
                                    newTracker = "polar";
                                } else if (trackerName.equalsIgnoreCase("ixsanex")) {
                                    // Marking Ixsanex selected here lets the fallback below pick
                                    // "ixsanex" when no other server tracker is linked.
                                    isIxsanexConnected = true;
                                    MyApplication.getInstance().setIxsanexSelected(true);
                                }
                            }

                            //Selected Tracker
                            if (isFitbitConnected || isMisfitConnected || isPolarConnected || isGarminConnected) {
                                MyApplication.preferences.edit().putBoolean("has_connected_tracker", true).apply();
                                SharedDatabase.getInstance(mContext).setPreferenceValue("has_connected_tracker", true);
                                SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", newTracker);
                                SharedDatabase.getInstance(mContext).setPreferenceValue("is_s_hea_l_th_selected", false);
                                isGoogleFitConnected = false;
                                isShealthConnected = false;
                                isPhoneConnected = false;
                                isIxsanexConnected = false;
                                MyApplication.getInstance().setIxsanexSelected(false);
                                onTrackerDisconnect.disconnectTracker("googlefit");
                                ivSync.setVisibility(View.VISIBLE);
                                MyApplication.getInstance().setShealthDisconnected(false);
                            }

                            // Without a server tracker the fallback order is: S Health, if enabled
                            // and Ixsanex is not listed, then Ixsanex, if selected in MyApplication,
                            // otherwise Google Fit. For example, results [ixsanex] set
                            // isIxsanexConnected, skip the first branch and take the second, which
                            // also refreshes the Ixsanex panel.
                            if (!(isFitbitConnected || isMisfitConnected || isPolarConnected || isGarminConnected)) {
                                MyApplication.preferences.edit().putBoolean("has_connected_tracker", false).commit();
                                SharedDatabase.getInstance(mContext).setPreferenceValue("has_connected_tracker", false);

                                if (MyApplication.getInstance().isShealthEnabled() && !isIxsanexConnected) {
                                    SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "s_health");
                                    MyApplication.getInstance().setSHealthStatus(true);
                                    MyApplication.getInstance().setIxsanexSelected(false);
                                } else if (MyApplication.getInstance().getIsIxsanexSelected()) {
                                    SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "ixsanex");
                                    MyApplication.getInstance().setSHealthStatus(false);
                                    ixsanexConnectionStatus(true);
                                    MyApplication.getInstance().setShealthDisconnected(false);
                                } else {
                                    SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "googlefit");
                                    MyApplication.getInstance().setSHealthStatus(false);
                                    MyApplication.getInstance().setIxsanexSelected(false);
                                }

                                // Syncing only applies to server trackers, so the button is hidden
                                // in every fallback case.
                                ivSync.setVisibility(View.GONE);
                            }

                            // Runs after either branch, but only when the whole response parsed.
                            getConnectedAppsKeys(mContext);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1, list);
            asyncRequest.execute(Constants.BASE_URL_OF_SERVICES + "services/");
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logout is started from the UI thread. On success the Ixsanex UI is marked disconnected and the
     * server record is deleted with callDeleteServicesApi("ixsanex"). On failure the UI is marked
     * connected again and the SDK's error message is shown.
     */
    private void disconnectIxsanex() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxsanexManager.getInstance().logout(new LogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        ixsanexConnectionStatus(false);

                        // The SDK answers later, when the fragment may already be detached;
                        // without the null check, posting to the UI thread would fail on a missing
                        // activity.
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callDeleteServicesApi("ixsanex");
                                }
                            });
                        }
                    }

                    @Override
                    public void onLogoutFailed(@NonNull ErrorInfo errorInfo) {
                        ixsanexConnectionStatus(true);

                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.ixsanex_logout_unsuccessful) + errorInfo.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK whether the stored authorization is still valid. Either answer goes to
     * ixsanexConnectionStatus, which also picks the visible panel, so onCreateView relies on this
     * call for the layout when Ixsanex is selected.
     */
    public void checkIxsanexConnection() {

        IxsanexManager.getInstance().checkAuthorization(new CheckAuthorizeCallback() {
            @Override
            public void onAuthorizationSuccess() {
                ixsanexConnectionStatus(true);
            }

            @Override
            public void onAuthorizationFailed(ErrorInfo errorInfo) {
                ixsanexConnectionStatus(false);
            }
        });
    }

    /**
     * The SDK is initialized with production deployment and the application context each time,
     * right before authorize opens its login flow in the current activity. A
     * MissingAttributeException is only printed and leaves the UI unchanged.
     */
    public void loginToIxsanex() {

        IxsanexManager.initialize(DeploymentType.PRODUCTION,
                new AuthData("YOUR_IXSANEX_CLIENT_ID", "YOUR_IXSANEX_CLIENT_SECRET"), MyApplication.getInstance());
        try {
            IxsanexManager.getInstance().authorize(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    // Success marks the UI as connected and saves first_time_ixsanex as false. It
                    // then posts the access token with postAccessTokenApi("ixsanex") on the UI
                    // thread.
                    ixsanexConnectionStatus(true);

                    SharedDatabase.getInstance(mContext).setPreferenceValue("first_time_ixsanex", false);

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postAccessTokenApi("ixsanex");
                        }
                    });
                }

                @Override
                public void onLoginFailed(@NonNull ErrorInfo errorInfo) {
                    // A failed or cancelled login both leave Ixsanex shown as disconnected and
                    // deselected in MyApplication.
                    ixsanexConnectionStatus(false);
                }

                @Override
                public void onLoginCancelled() {
                    ixsanexConnectionStatus(false);
                }
            }, getActivity());
        } catch (MissingAttributeException e) {
            e.printStackTrace();
        }
    }

    /**
     * All view and flag changes run inside the posted runnable, so a callback from any thread can
     * call this. If the fragment is detached, the whole update, the flags included, is dropped.
     */
    private void ixsanexConnectionStatus(final boolean isConnected) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Whether Ixsanex is connected or not, the second panel is S Health when it is
                    // enabled and Google Fit otherwise; the accelerometer row is always hidden.
                    if (MyApplication.getInstance().isShealthEnabled()) {
                        gfitLayout.setVisibility(View.GONE);
                        accelerometerLayout.setVisibility(View.GONE);
                        linearShealth.setVisibility(View.VISIBLE);
                    } else {
                        gfitLayout.setVisibility(View.VISIBLE);
                        accelerometerLayout.setVisibility(View.GONE);
                        linearShealth.setVisibility(View.GONE);
                    }

                    // Connecting also saves "ixsanex" as the selected tracker. Disconnecting only
                    // clears the selection flag and leaves "selected_tracker" as it was.
                    if (isConnected) {
                        isIxsanexConnected = true;
                        tvIxsanex.setText(disconnect);
                        tvIxsanex.setBackgroundResource(R.drawable.round_blue_backgound);

                        SharedDatabase.getInstance(mContext).setPreferenceValue("selected_tracker", "ixsanex");
                        MyApplication.getInstance().setIxsanexSelected(true);

                    } else {
                        isIxsanexConnected = false;
                        tvIxsanex.setText(connect);
                        tvIxsanex.setBackgroundResource(R.drawable.round_red_background);
                        MyApplication.getInstance().setIxsanexSelected(false);

                    }
                }
            });
        }
    }

    /**
     * Replaces the contents of R.id.container with ConnectAppsNewFragment. Adding the transaction
     * to the back stack lets the back button return to this screen.
     */
    private void switchToActivityTracker() {
        ConnectAppsNewFragment connectAppsNewFragment = new ConnectAppsNewFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, connectAppsNewFragment);
        transaction.commit();
    }

    /**
     * The host must implement OnTrackerDisconnect; otherwise the cast throws ClassCastException
     * when the fragment attaches.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        onTrackerDisconnect = (OnTrackerDisconnect) context;
    }

    /**
     * Continue starts the Ixsanex logout and server delete, while cancel only closes the dialog. The
     * builder uses mContext, so it needs the fragment to be attached.
     */
    public void warningAlertBox() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(R.string.title_warning);
        alert.setMessage(R.string.ixsanex_disconnect_message);
        alert.setPositiveButton(R.string.label_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                disconnectIxsanex();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
