/*
 * Builds the authorization address from the stored Misfit key and callback, lets
 * AuthorizationCodeFlow drive the web view until the callback is reached, and hands the returned
 * code to GetAccessTokenAsyncTask under the name "misfit". getAccessTokenForMisFit is the other
 * half of the exchange: it posts that code to the token endpoint and returns whatever
 * postTokenRequest gives back.
 */
package torrelia;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Runs the Misfit OAuth2 authorization-code flow.
 */
public class MisFitInteractor {
    public static String AUTHORIZE_URL = "https://api.misfitwearables.com/auth/dialog/authorize";
    public static String TOKEN_URL = "https://api.misfitwearables.com/auth/tokens/exchange";

    public static void getAuthorizationCodeForMisfit(WebView webView, final TrackerAccessTokenContract.OnAccessTokenSuccessMisfit contract) {
        // Key and callback are URL-encoded because they go into the query string; both are empty
        // until ConnectedAppsConstants has been filled.
        String authUrl = AUTHORIZE_URL + "?response_type=code&scope=public,birthday,email&client_id=" + Uri.encode(ConnectedAppsConstants.MISFIT_CLIENT_KEY)
                + "&redirect_uri=" + Uri.encode(ConnectedAppsConstants.MISFIT_CALLBACK_URL);
        AuthorizationCodeFlow.authorize(webView.getContext(), webView, authUrl, ConnectedAppsConstants.MISFIT_CALLBACK_URL,
                code -> new GetAccessTokenAsyncTask(contract).execute("misfit", code));
    }

    public static String getAccessTokenForMisFit(String authCode) {
        // The two nulls leave out the Basic-auth pair, so the client key and secret travel in the
        // form body instead; redirect_uri repeats the one sent with the authorization request.
        return AuthorizationCodeFlow.postTokenRequest(TOKEN_URL, null, null,
                "grant_type", "authorization_code", "code", authCode,
                "client_id", ConnectedAppsConstants.MISFIT_CLIENT_KEY,
                "client_secret", ConnectedAppsConstants.MISFIT_SECRET_KEY,
                "redirect_uri", ConnectedAppsConstants.MISFIT_CALLBACK_URL);
    }
}
