package torrelia;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Runs the Polar OAuth2 authorization-code flow. The client key and secret go as HTTP Basic auth,
 * and the reply carries the expiry and Polar's user id.
 */
public class PolarInteractor {
    public static String AUTHORIZE_URL = "https://flow.polar.com/oauth2/authorization";
    public static String TOKEN_URL = "https://polarremote.com/v2/oauth2/token";

    public static void getAuthorizationCodeForPolar(Activity activity, WebView webView, final TrackerAccessTokenContract.OnAccessTokenSuccessPolar contract) {
        String authUrl = AUTHORIZE_URL + "?response_type=code&client_id=" + Uri.encode(ConnectedAppsConstants.POLAR_CLIENT_KEY)
                + "&redirect_uri=" + Uri.encode(ConnectedAppsConstants.POLAR_CALLBACK_URL);
        AuthorizationCodeFlow.authorize(activity, webView, authUrl, ConnectedAppsConstants.POLAR_CALLBACK_URL,
                code -> new GetAccessTokenAsyncTask(contract).execute("polar", code));
    }

    public static String getAccessTokenForPolar(String authCode) {
        return AuthorizationCodeFlow.postTokenRequest(TOKEN_URL, ConnectedAppsConstants.POLAR_CLIENT_KEY, ConnectedAppsConstants.POLAR_SECRET_KEY,
                "grant_type", "authorization_code", "code", authCode,
                "redirect_uri", ConnectedAppsConstants.POLAR_CALLBACK_URL);
    }
}
