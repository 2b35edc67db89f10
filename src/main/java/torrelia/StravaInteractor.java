/*
 * Opens the Strava authorization page asking for read access to all activities, and waits through
 * AuthorizationCodeFlow for the callback. The code caught there goes to GetAccessTokenAsyncTask
 * tagged "strava". getAccessTokenForStrava is the token half of that exchange.
 */
package torrelia;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Runs the Strava OAuth2 authorization-code flow; the reply adds a refresh token and its expiry.
 */
public class StravaInteractor {
    public static String AUTHORIZE_URL = "https://www.strava.com/oauth/authorize";
    public static String TOKEN_URL = "https://www.strava.com/oauth/token";

    public static void getAuthorizationCodeForStrava(WebView webView, final TrackerAccessTokenContract.OnAccessTokenSuccessStrava contract) {
        // approval_prompt=auto lets a user who has already approved skip the consent screen; key
        // and callback are URL-encoded for the query.
        String authUrl = AUTHORIZE_URL + "?response_type=code&approval_prompt=auto&scope=activity:read_all&client_id=" + Uri.encode(ConnectedAppsConstants.STRAVA_CLIENT_KEY)
                + "&redirect_uri=" + Uri.encode(ConnectedAppsConstants.STRAVA_CALLBACK_URL);
        AuthorizationCodeFlow.authorize(webView.getContext(), webView, authUrl, ConnectedAppsConstants.STRAVA_CALLBACK_URL,
                code -> new GetAccessTokenAsyncTask(contract).execute("strava", code));
    }

    public static String getAccessTokenForStrava(String authCode) {
        // Only the code, key and secret go in the form body; unlike the other trackers, no
        // redirect_uri is sent with the token request.
        return AuthorizationCodeFlow.postTokenRequest(TOKEN_URL, null, null,
                "grant_type", "authorization_code", "code", authCode,
                "client_id", ConnectedAppsConstants.STRAVA_CLIENT_KEY,
                "client_secret", ConnectedAppsConstants.STRAVA_SECRET_KEY);
    }
}
