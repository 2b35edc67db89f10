/*
 * Runs the Fitbit OAuth 2 code flow in two steps. getAuthorizationCodeForFitbit loads the Fitbit
 * sign-in page in a WebView. When that page redirects to the app callback, it takes the code and
 * starts a GetAccessTokenAsyncTask with "fitbit". That task calls getAccessTokenForFitBit on its
 * background thread, which posts the code to the token endpoint and returns the response text, or
 * returns "Error", which the task skips.
 */
package torrelia;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FitBitInteractor {



    @SuppressLint("SetJavaScriptEnabled")
    public static void getAuthorizationCodeForFitbit(WebView webView, final TrackerAccessTokenContract.OnAccessTokenSuccessFitbit contract) {

        // The scope list asks for activity, nutrition, heart rate, location, profile, settings,
        // sleep, social and weight data.
        String authUrl =
                ConnectedAppsConstants.signInUrl("https://www.fitbit.com/oauth2/authorize") + "?response_type=code&client_id=" +
                        ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY +
                        "&redirect_uri=" +
                        ConnectedAppsConstants.FITBIT_APPCALLBACK +
                        "&scope=activity%20nutrition%20heartrate%20location%20nutrition%20profile%20settings%20sleep%20social%20weight";

        // Clearing history, form data and cache, and turning caching off, keeps pages from an
        // earlier sign-in from being reused.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, @NonNull String url) {
                // Catching the callback here and returning true stops the WebView from loading the
                // callback URL itself. For example, the callback followed by "?code=abc" yields
                // "abc".
                if (url.startsWith(ConnectedAppsConstants.FITBIT_APPCALLBACK)) {
                    Uri uri = Uri.parse(url);
                    String authCode = uri.getQueryParameter("code");

                    webView.setVisibility(View.GONE);
                    // Without a code, such as when the user denies access, the WebView is still
                    // hidden but no token request is made.
                    if (authCode != null) {
                        new GetAccessTokenAsyncTask(contract).execute("fitbit", authCode);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading about:blank first clears whatever page the shared WebView last showed.
        webView.loadUrl("about:blank");
        webView.loadUrl(authUrl);
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, as it does inside
     * GetAccessTokenAsyncTask.
     */
    public static String getAccessTokenForFitBit(String authCode) {
        try {

            BasicHttpParams httpParams = new BasicHttpParams();
            // Connecting and reading each time out after 20 seconds, which ends in "Error".
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            HttpClient client = new DefaultHttpClient(httpParams);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(ConnectedAppsConstants.signInUrl("https://api.fitbit.com/oauth2/token") + "?client_id=");
            urlBuilder.append(ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY);
            urlBuilder.append("&grant_type=authorization_code&redirect_uri=");
            urlBuilder.append(ConnectedAppsConstants.FITBIT_APPCALLBACK);

            urlBuilder.append("&code=");
            urlBuilder.append(authCode);
            String authUrl = urlBuilder.toString();

            HttpPost accessTokenPost = new HttpPost(authUrl);

            String encodedString = "";
            try {
                byte[] bytes = (ConnectedAppsConstants.FITBIT_APP_CLIENT_KEY + ":" + ConnectedAppsConstants.FITBIT_APP_CLIENT_SECRET).getBytes("UTF-8");
                // Base64.DEFAULT wraps lines with newlines, which the header step strips. If
                // encoding fails, the header carries "Basic " with nothing after it.
                encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            accessTokenPost.setHeader("Authorization", "Basic " + encodedString.replace("\n", ""));
            accessTokenPost.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF8");
            HttpResponse response = client.execute(accessTokenPost);

            String line, data = "";
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            // Only the last line read is kept, so only a single-line JSON body comes back whole.
            while ((line = reader.readLine()) != null) {
                data = line;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a timeout, returns "Error", the value onPostExecute checks for.
        return "Error";
    }


}
