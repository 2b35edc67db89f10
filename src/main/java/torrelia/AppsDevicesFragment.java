/*
 * Shared behaviour of the tracker pages, which link third-party trackers through the app's server.
 * Each sign-in method drives a tracker's web login in a supplied WebView, builds a map with name
 * and access_token plus tracker-specific extras, and posts it. A successful post or delete asks
 * the subclass to reload its list. onAttach must run before any request, since it sets the
 * connectivity checker the requests use. Reply handlers check isAdded, so replies arriving after
 * the page is gone change nothing.
 */
package torrelia;

import HttpRequest.CheckInternetConnection;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.evvario.ihp.R;

import fragment.LocalNavigationDrawerFragment;

import java.util.HashMap;

import model.ConnectedAppsKeysModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the step-counter and activity-tracker pages: the connection flags, the web sign-in of
 * each tracker, the token post and the disconnect. Each page lists the linked services in
 * callServicesApi, which runs on every resume and after every connect or disconnect.
 */
public abstract class AppsDevicesFragment extends Fragment {

    /**
     * Connection state for each tracker; booleans start false until a subclass's callServicesApi
     * sets them from the server's list.
     */
    public boolean isFitbitConnected, isMisfitConnected, isGarminConnected, isPolarConnected, isIxsanexConnected;
    public boolean isGoogleFitConnected, isGoogleFitAuthenticated, isShealthConnected, isPhoneConnected;
    public boolean isRunkeeperConnected, isStravaConnected;
    /**
     * The "state" preferences, where the Google Fit sign-in keeps "isauthenticated".
     */
    public SharedPreferences sharedPreferences;
    /**
     * Two names for one CheckInternetConnection, both assigned in onAttach.
     */
    public CheckInternetConnection connectivityChecker, connectionDetector;
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks drawerCallbacks;

    /**
     * Fetches the linked services and updates the page's flags and buttons.
     */
    public abstract void callServicesApi();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        sharedPreferences = context.getSharedPreferences("state", Context.MODE_PRIVATE);
        connectivityChecker = new CheckInternetConnection(context);
        connectionDetector = connectivityChecker;
        // The host activity must implement the drawer callbacks; otherwise attaching throws
        // ClassCastException.
        drawerCallbacks = (LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads whenever the page comes back to the foreground.
        callServicesApi();
    }

    public void getFitbitAuthorizationCode(WebView webView) {
        // The Fitbit sign-in yields four values: the refresh token goes under access_token_secret
        // and the user id under encoded_user_id, next to name and access_token.
        FitBitInteractor.getAuthorizationCodeForFitbit(webView, (accessToken, tracker, refreshToken, userId) -> {
            HashMap<String, Object> map = tokenMap(tracker, accessToken);
            map.put("access_token_secret", refreshToken);
            map.put("encoded_user_id", userId);
            postAccessToken(map);
        });
    }

    public void getMisfitAuthorizationCode(WebView webView) {
        // Misfit and Runkeeper send only name and access_token.
        MisFitInteractor.getAuthorizationCodeForMisfit(webView, (accessToken, tracker) -> postAccessToken(tokenMap(tracker, accessToken)));
    }

    public void getRunkeeperAuthorizationCode(WebView webView) {
        RunkeeperInteractor.getAuthorizationCodeForRunkeeper(webView, (accessToken, tracker) -> postAccessToken(tokenMap(tracker, accessToken)));
    }

    public void getStravaAuthorizationCode(WebView webView) {
        StravaInteractor.getAuthorizationCodeForStrava(webView, (accessToken, refreshToken, expiresAt, tracker) -> {
            HashMap<String, Object> map = tokenMap(tracker, accessToken);
            map.put("access_token_secret", refreshToken);
            // expiresAt arrives as text and is sent as an int, so "21600" becomes 21600; a
            // non-numeric or out-of-range value throws NumberFormatException inside the callback,
            // and nothing is posted.
            map.put("expires_at", Integer.parseInt(expiresAt));
            postAccessToken(map);
        });
    }

    /**
     * Garmin's sign-in page posts the token to the server itself, so only the list is refetched.
     */
    public void connectToGarmin(WebView webView) {
        // GarminInteractor receives callServicesApi as its completion action.
        new GarminInteractor(this::callServicesApi).connectToGarmin(webView);
    }

    /**
     * Registers a tracker that has no token of its own, such as Ixsanex.
     */
    public void postAccessTokenApi(String trackerName) {
        // The tracker name goes with an empty access_token, so the server gets the same keys as
        // for a real token.
        postAccessToken(tokenMap(trackerName, ""));
    }

    private HashMap<String, Object> tokenMap(String trackerName, String accessToken) {
        // Each call builds a fresh map, so extras from one sign-in never carry over to another.
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", trackerName);
        map.put("access_token", accessToken);
        return map;
    }

    private void postAccessToken(HashMap<String, Object> map) {
        // When offline, a long toast appears and nothing is sent, so the list is not refreshed
        // either.
        if (!connectivityChecker.isConnectingToInternet()) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        RestService.getInstance(getActivity()).postAccessTokenAPI(MyApplication.getInstance().getAuthToken(), map,
                new MyCallback<>(getActivity(), new RestCallback() {
                    @Override
                    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
                        // After detach getActivity() may be null and the page is gone, so the
                        // success toast and refresh are skipped.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.successfully_connected, Toast.LENGTH_LONG).show();
                            callServicesApi();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
                        if (isAdded())
                            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_ACCESS_TOKEN));
    }

    public void callDeleteServicesApi(String trackerName) {
        // The same offline rule applies: nothing is sent and the flags stay as they are.
        if (!connectivityChecker.isConnectingToInternet()) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        // The tracker is identified to the server only by its name.
        RestService.getInstance(getActivity()).deleteServiceAPI(MyApplication.getInstance().getAuthToken(), trackerName,
                new MyCallback<>(getActivity(), new RestCallback() {
                    @Override
                    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
                        // Reloading the list lets the subclass clear the disconnected tracker's
                        // flag.
                        if (isAdded())
                            callServicesApi();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
                        if (isAdded())
                            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true, GlobalVariables.SERVICE_MODE.POST_CONNECTED_DEVICES_TOKEN_DELETE));
    }

    /**
     * Loads the trackers' keys and callback addresses into ConnectedAppsConstants.
     */
    public void getConnectedAppsKeys(Context context) {
        // Uses the passed context rather than getActivity() and makes no isAdded check; the
        // handler writes only static fields.
        RestService.getInstance(context).getConnectedAppsKeys(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(context, new RestCallback() {
                    @Override
                    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
                        ConnectedAppsKeysModel model = (ConnectedAppsKeysModel) response.body();
                        // A null body leaves every key as it was.
                        if (model == null) return;
                        // Each value is copied as received, nulls included, and overwrites what an
                        // earlier call stored.
                        ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY = model.getFitbitNewClientKey();
                        ConnectedAppsConstants.FITBIT_APPCALLBACK = model.getFitbitReturnUrl();
                        ConnectedAppsConstants.FITBIT_APP_CLIENT_SECRET = model.getFitbitClientSecret();
                        ConnectedAppsConstants.FITBIT_APP_CONSUMER_KEY = model.getFitbitClientKey();
                        ConnectedAppsConstants.RUNKEEPER_CALLBACK_URL = model.getRunkeeperReturnUrl();
                        ConnectedAppsConstants.RUNKEEPER_SECRET_KEY = model.getRunkeeperSecretKey();
                        ConnectedAppsConstants.RUNKEEPER_CLIENT_KEY = model.getRunkeeperClientId();
                        ConnectedAppsConstants.STRAVA_CALLBACK_URL = model.getStravaReturnUrl();
                        ConnectedAppsConstants.STRAVA_CLIENT_KEY = model.getStravaClientId();
                        ConnectedAppsConstants.STRAVA_SECRET_KEY = model.getStravaClientSecret();
                        ConnectedAppsConstants.MISFIT_CALLBACK_URL = model.getMisfitRedirectUrl();
                        ConnectedAppsConstants.MISFIT_CLIENT_KEY = model.getMisfitClientKey();
                        ConnectedAppsConstants.MISFIT_SECRET_KEY = model.getMisfitSecretKey();
                        ConnectedAppsConstants.GARMIN_AUTH_URL = model.getGarminAuthUrl();
                        ConnectedAppsConstants.POLAR_CALLBACK_URL = model.getPolarRedirectUrl();
                        ConnectedAppsConstants.POLAR_CLIENT_KEY = model.getPolatClientID();
                        ConnectedAppsConstants.POLAR_SECRET_KEY = model.getPolarClientSecret();
                    }

                    // A failure shows nothing; the keys keep their earlier values.
                    @Override
                    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
                    }
                }, false, GlobalVariables.SERVICE_MODE.CONNECTED_APPS_KEYS));
    }

    /**
     * Asks before disconnecting a server-linked tracker.
     */
    public void warningAlertBox(String trackerName) {
        // requireContext throws IllegalStateException when the fragment is not attached. The
        // message joins the two strings around the tracker name, such as the disconnecting text,
        // then "Strava", then the warning. Continue calls callDeleteServicesApi, and cancel only
        // closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_warning)
                .setMessage(String.format("%s %s %s", getString(R.string.disconnecting), trackerName, getString(R.string.disconnect_tracker_message)))
                .setPositiveButton(R.string.label_continue, (dialog, which) -> callDeleteServicesApi(trackerName))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
