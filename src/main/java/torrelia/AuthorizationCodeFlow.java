package torrelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evvario.ihp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The OAuth2 authorization-code steps that the Runkeeper, Misfit, Strava and Polar interactors
 * share: the sign-in page in a WebView, then the code-for-token POST.
 */
class AuthorizationCodeFlow {

    /**
     * Loads the sign-in page and hands the code of the redirect to the callback URL to onCode. A
     * redirect without a code (consent denied) only hides the WebView. Without a callback URL the
     * redirect can't be recognised, so the tracker is reported unavailable.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static void authorize(Context context, WebView webView, String authUrl, final String callbackUrl, final ValueCallback<String> onCode) {
        if (callbackUrl == null || callbackUrl.trim().isEmpty()) {
            webView.setVisibility(View.GONE);
            Toast.makeText(context, R.string.tracker_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, @NonNull String url) {
                if (url.startsWith(callbackUrl)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    webView.setVisibility(View.GONE);
                    if (code != null) onCode.onReceiveValue(code);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl("about:blank");
        webView.loadUrl(ConnectedAppsConstants.signInUrl(authUrl));
    }

    /**
     * Blocking form POST of the name/value pairs; must run off the main thread. Returns the reply
     * body, or "Error" on any failure, as FitBitInteractor does.
     *
     * @param basicAuthKey when not null, key and secret go as HTTP Basic auth.
     */
    static String postTokenRequest(String tokenUrl, String basicAuthKey, String basicAuthSecret, String... nameValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(nameValues[i]).append('=').append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ConnectedAppsConstants.signInUrl(tokenUrl)).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            if (basicAuthKey != null) {
                String credentials = Base64.encodeToString((basicAuthKey + ":" + basicAuthSecret).getBytes("UTF-8"), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() / 100 != 2) return "Error";
            StringBuilder body = new StringBuilder();
            try (InputStream in = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) body.append(line);
            }
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error";
    }
}
