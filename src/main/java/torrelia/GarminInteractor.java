/*
 * Drives Garmin sign-in in a WebView in two stages, sending the app auth token as an Authorization
 * header. connectToGarmin loads the Garmin auth URL. When a page finishes at the callback base,
 * callbackUrlOfGarmin reloads that URL with the header and replaces the WebViewClient. The next
 * finish at the callback base then reports success to the contract and hides the view.
 */
package torrelia;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import utilities.StringUtility;

public class GarminInteractor {

    public TrackerConnectionContract.GarminContract contract;

    public GarminInteractor(TrackerConnectionContract.GarminContract contract) {
        this.contract = contract;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void connectToGarmin(WebView webView) {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, @NonNull String url) {
                super.onPageFinished(view, url);
                String callbackUrl = MyApplication.getInstance().getImgBaseUrl();

                // With no callback base set, finished pages are ignored and the flow goes no
                // further.
                if (!StringUtility.isNotNullOrEmpty(callbackUrl)) {
                    return;
                }

                if (url.startsWith(callbackUrl)) {
                    callbackUrlOfGarmin(url, webView);
                } else if (url.contains("oauth_verifier")) {
                    webView.setVisibility(View.GONE);
                }


            }
        });

        String token = MyApplication.getInstance().getAuthToken();
        // Only an empty or blank token stops the load; a null token goes ahead as a null header
        // value.
        if (token != null && token.trim().equals(""))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", token);
        webView.loadUrl(ConnectedAppsConstants.GARMIN_AUTH_URL, params);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void callbackUrlOfGarmin(String url, @NonNull WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);
        // Replacing the client means the first stage's checks no longer run, so any later page
        // finishing at the callback base counts as success.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, @NonNull String url) {
                super.onPageFinished(view, url);

                String callbackUrl = MyApplication.getInstance().getImgBaseUrl();
                if (callbackUrl.trim().equals(""))
                    return;

                if (url.startsWith(callbackUrl)) {
                    contract.onGarminLoginSuccess();
                    webView.setVisibility(View.GONE);
                }
            }
        });

        String token = MyApplication.getInstance().getAuthToken();
        if (token != null && token.trim().equals(""))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", token);
        webView.loadUrl(url, params);
    }
}
