/*
 * Shows the connect screen for Runkeeper and Strava, where each button either starts an in-page
 * authorization or deletes an existing connection. The connection flags and helper calls come from
 * AppsDevicesFragment. callServicesApi resets both buttons to red "CONNECT", fetches the services
 * list, and turns each listed service's button blue with the disconnect label. onCreateView must
 * run before callServicesApi, since it sets the text views that method writes. The panel opens the
 * main drawer, and the step counter label swaps in StepsCounterFragment.
 */
package torrelia;

import HttpRequest.AsyncRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectAppsNewFragment extends AppsDevicesFragment {

    public final String TAG = ConnectAppsNewFragment.class.getSimpleName();
    public TextView tvRunkeeper;
    public TextView tvStrava;
    public WebView webView;
    /**
     * Stored in onAttach and later passed to getConnectedAppsKeys once the services list parses.
     */
    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_apps_new, container, false);
        LinearLayout panel = view.findViewById(R.id.panel);
        TextView tvStepCounter = view.findViewById(R.id.tv_step_counters);
        tvRunkeeper = view.findViewById(R.id.tv_runkeeper);
        tvStrava = view.findViewById(R.id.tv_strava);
        // One shared WebView hosts whichever authorization flow was tapped last.
        webView = view.findViewById(R.id.web_view);

        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses MainActivity's static drawerLayout, so that activity must have set it
                // before the panel is tapped.
                MainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        tvStepCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToStepCounter();
            }
        });

        tvRunkeeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts on the flag last set by callServicesApi: if connected it deletes
                // the service, otherwise it shows the WebView and starts authorization.
                if (isRunkeeperConnected) {
                    callDeleteServicesApi("runkeeper");
                } else {
                    webView.setVisibility(View.VISIBLE);
                    getRunkeeperAuthorizationCode(webView);
                }
            }
        });


        tvStrava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStravaConnected) {
                    callDeleteServicesApi("strava");
                } else {
                    webView.setVisibility(View.VISIBLE);
                    getStravaAuthorizationCode(webView);
                }
            }
        });
        return view;
    }


    private void switchToStepCounter() {
        final StepsCounterFragment stepsCounterFragment = new StepsCounterFragment();
        // addToBackStack lets Back return from the step counter to this screen.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, stepsCounterFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void callServicesApi() {
        // Both services start as disconnected, so a failed request, a null response or a parse
        // error leaves both buttons red.
        isRunkeeperConnected = false;
        isStravaConnected = false;
        tvStrava.setText(getString(R.string.connect).toUpperCase());
        tvRunkeeper.setText(getString(R.string.connect).toUpperCase());
        tvRunkeeper.setBackgroundResource(R.drawable.round_red_background);
        tvStrava.setBackgroundResource(R.drawable.round_red_background);

        if (connectivityChecker.isConnectingToInternet()) {
            // An empty list is handed to AsyncRequest together with 1; the services URL is given
            // to execute instead.
            ArrayList urlList = new ArrayList<>(2);
            AsyncRequest asyncRequest = new AsyncRequest(
                    getActivity(),
                    new AsyncRequest.OnAsyncRequestComplete() {
                        @Override
                        public void asyncResponse(@Nullable String response) {
                            // A null response is ignored, leaving the reset state in place.
                            if (response != null) {

                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    JSONArray jsonArray = jsonResponse.getJSONArray("results");
                                    // These reads only check that the fields exist: a missing
                                    // count, next or previous throws JSONException and skips every
                                    // update below.
                                    jsonResponse.get("count");
                                    jsonResponse.get("next");
                                    jsonResponse.get("previous");

                                    // Every expected field is read, so a missing field in any
                                    // entry, except the token secret and encoded user id that not
                                    // every service has, still throws here and blocks the state update.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonArray.getJSONObject(i).getInt("user");
                                        jsonArray.getJSONObject(i).getString("name");
                                        jsonArray.getJSONObject(i).getString("access_token");
                                        jsonArray.getJSONObject(i).optString("access_token_secret");
                                        jsonArray.getJSONObject(i).optString("encoded_user_id");
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String serviceName = jsonArray.getJSONObject(i).getString("name");
                                        // Runkeeper matches case-sensitively while Strava ignores
                                        // case. For example, results holding one entry named
                                        // "Strava" mark only Strava as connected, while an entry
                                        // named "Runkeeper" would match neither branch.
                                        if (serviceName.equals("runkeeper")) {
                                            isRunkeeperConnected = true;
                                            tvRunkeeper.setText(R.string.label_disconnect);
                                            tvRunkeeper.setBackgroundResource(R.drawable.round_blue_backgound);
                                        } else if (serviceName.equalsIgnoreCase("strava")) {
                                            isStravaConnected = true;
                                            tvStrava.setText(R.string.label_disconnect);
                                            tvStrava.setBackgroundResource(R.drawable.round_blue_backgound);
                                        }
                                    }
                                    // Runs only after every entry has parsed and the flags are
                                    // set.
                                    getConnectedAppsKeys(mContext);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    1,
                    urlList
            );
            asyncRequest.execute(Constants.BASE_URL_OF_SERVICES + "services/");
        }
        else {
            // Offline, no request is made and both buttons stay in the reset "CONNECT" state.
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }
}
