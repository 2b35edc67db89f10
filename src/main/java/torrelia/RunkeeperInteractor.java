/*
 * Follows the same path as the other token trackers. AuthorizationCodeFlow opens the address built
 * from the stored Runkeeper key and callback, catches the code at the callback and passes it to
 * GetAccessTokenAsyncTask tagged "runkeeper". getAccessTokenForRunkeeper then trades that code at
 * the token endpoint.
 */
package torrelia;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Runs the Runkeeper OAuth2 authorization-code flow. The token reply holds only the access token,
 * so it is delivered through the Misfit-shaped contract.
 */
public class RunkeeperInteractor {
    public static String AUTHORIZE_URL = "https://runkeeper.com/apps/authorize";
    public static String TOKEN_URL = "https://runkeeper.com/apps/token";

    public static void getAuthorizationCodeForRunkeeper(WebView webView, final TrackerAccessTokenContract.OnAccessTokenSuccessMisfit contract) {
        // Key and callback are URL-encoded for the query string; both stay empty until
        // ConnectedAppsConstants is filled.
        String authUrl = AUTHORIZE_URL + "?response_type=code&client_id=" + Uri.encode(ConnectedAppsConstants.RUNKEEPER_CLIENT_KEY)
                + "&redirect_uri=" + Uri.encode(ConnectedAppsConstants.RUNKEEPER_CALLBACK_URL);
        AuthorizationCodeFlow.authorize(webView.getContext(), webView, authUrl, ConnectedAppsConstants.RUNKEEPER_CALLBACK_URL,
                code -> new GetAccessTokenAsyncTask(contract).execute("runkeeper", code));
    }

    public static String getAccessTokenForRunkeeper(String authCode) {
        // Null Basic-auth arguments put the client key and secret in the form body, next to the
        // code and the same redirect_uri.
        return AuthorizationCodeFlow.postTokenRequest(TOKEN_URL, null, null,
                "grant_type", "authorization_code", "code", authCode,
                "client_id", ConnectedAppsConstants.RUNKEEPER_CLIENT_KEY,
                "client_secret", ConnectedAppsConstants.RUNKEEPER_SECRET_KEY,
                "redirect_uri", ConnectedAppsConstants.RUNKEEPER_CALLBACK_URL);
    }
}
