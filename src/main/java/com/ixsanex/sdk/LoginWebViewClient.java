package com.ixsanex.sdk;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AppHelpers;

/**
 * Forwards web view events to LoginDialogRunnable: errors loading the page close the dialog, and
 * each URL change is checked as a possible login redirect.
 */
public class LoginWebViewClient extends WebViewClient{

    public final LoginDialogRunnable loginDialog;

    public LoginWebViewClient(LoginDialogRunnable loginDialog) {
        this.loginDialog = loginDialog;
    }
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);


        // The deprecated callback is kept for older API levels, while the overload below covers
        // newer ones, where only an error of the page itself closes the dialog.
        loginDialog.showNoConnectionError();
    }
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
        if (request.isForMainFrame()) {
            loginDialog.showNoConnectionError();
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppHelpers.logDebug("webview overide methode called ", url);
        // The return value is whatever handleRedirectUrl decided about consuming the URL.
        return loginDialog.handleRedirectUrl(view, url);
    }
}
