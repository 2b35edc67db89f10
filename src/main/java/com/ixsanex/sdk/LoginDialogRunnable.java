/*
 * Shows the web login page in a dialog and turns the page's redirect URLs into LoginCallback
 * results, verifying a successful login with the server. IxsanexManager.showLoginDialog posts run
 * to the UI thread. run builds the dialog into the manager's authDialog field and hands the web
 * view to LoginWebViewClient, which calls handleRedirectUrl for each URL change and
 * showNoConnectionError on load errors. Those two methods dismiss that same authDialog, so run
 * must have created it first. The layout and view IDs are resolved by name in the host app's
 * package.
 */
package com.ixsanex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsanex.sdk.callback.BaseCallback;
import com.ixsanex.sdk.callback.LoginCallback;
import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.GeneralResponse;
import com.ixsanex.sdk.service.ApiClient;
import com.ixsanex.sdk.utils.ErrorFactory;

import java.text.MessageFormat;


/**
 * Builds and shows the login web view dialog, and turns its redirect URLs into LoginCallback
 * results.
 */
public class LoginDialogRunnable implements Runnable{
    /**
     * All three are fixed at construction. The manager supplies the login template, the client ID,
     * the language and the shared dialog fields.
     */
    public final LoginCallback callback;
    public final Activity activity;
    public final IxsanexManager manager;

    public LoginDialogRunnable(IxsanexManager manager, Activity activity, LoginCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void run() {
        try {
            if (!activity.isFinishing()) {
                String packageName = activity.getPackageName();

                Resources resources = activity.getResources();
                LayoutInflater layoutInflater = activity.getLayoutInflater();

                // Stored on the manager so that the close button, the redirect handler and the
                // error handler all dismiss this same dialog.
                manager.authDialog = new AlertDialog.Builder(activity).create();
                manager.authDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The host app must ship a layout named dialog_webview with views webviewDialog,
                // closeButton and editTextWorkAround. A missing one yields identifier 0 or a null
                // view, and the resulting exception ends in the catch below.
                View popupView = layoutInflater.inflate(resources.getIdentifier("dialog_webview", "layout", packageName), null);

                WebView webView = popupView.findViewById(resources.getIdentifier("webviewDialog", "id", packageName));
                TextView closeButton = popupView.findViewById(resources.getIdentifier("closeButton", "id", packageName));
                EditText editText = popupView.findViewById(resources.getIdentifier("editTextWorkAround", "id", packageName));

                // Set a webview client to capture the changes in webview
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());

                webView.setWebViewClient(new LoginWebViewClient(this));

                // For example, with client ID abc and language en, {0} and {1} in the template
                // become abc and en.
                webView.loadUrl(MessageFormat.format(manager.getLoginUrlTemplate(), manager.authData.getClientID(), manager.getSettings().getLanguage()));
                // Focus workaround: the helper text field takes focus first, the web view regains it on touch
                editText.setFocusable(true);
                editText.requestFocus();
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                            default:
                                break;
                        }

                        // Returning false leaves the touch to the web view, so scrolling and taps
                        // still reach the page after focus moves to it.
                        return false;
                    }
                });

                // Set the closing button from the popup
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close the popup webview
                        manager.authDialog.dismiss();

                        // Notify callback about cancellation
                        callback.onLoginCancelled();
                    }
                });

                // Set dialog and show it
                manager.authDialog.setView(popupView);
                // On API 21 and later, create is called explicitly before show.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    manager.authDialog.create();
                }
                manager.authDialog.show();
            }
        } catch (Exception e) {
            // A dialog that cannot be built is logged and reported to the callback as a failure.
            IxsanexManager.logger.log("exception occur " + (e.getMessage() != null ? e.getMessage() : ""));
            callback.onLoginFailed(new ErrorInfo("102", "The login page could not be shown"));
        }
    }
    /**
     * Returns true when the URL ended the flow or showed a message, so the web view does not load
     * it. Returns false otherwise, including when the activity is finishing or any exception is
     * thrown.
     */
    public boolean handleRedirectUrl(WebView view, String url){
        try {
            if (!activity.isFinishing()) {
                String code = null;
                String message = "";
                boolean success = false;
                String title = null;
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    // Each of the four known keys sets one local and other keys are ignored. An
                    // opaque URL makes getQueryParameterNames throw, which ends in the empty catch
                    // and returns false.
                    for (String key : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(key);
                        if (key.equals("code")) {
                            code = value;
                        } else if (key.equals("message")) {
                            message = value;
                        } else if (key.equals("success")){
                            // Boolean.parseBoolean gives true only for the text true in any letter
                            // case. Anything else, or a missing key, counts as failure.
                            success = Boolean.parseBoolean(value);
                        } else if (key.equals("title")){
                            title = value;
                        }
                    }
                }
                // A final redirect needs both a code and a non-empty message. For example,
                // code=X&message=ok&success=true starts the server login, while the same with
                // success=false reports code X as a failure.
                if (code != null && !message.equals("")) {
                    manager.authDialog.dismiss();
                    if (success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The code is then exchanged on the server together with the app's
                                // auth data. The progress dialog is hidden in both outcomes before
                                // the callback runs.
                                manager.showProgressDialog(activity);
                            }
                        });
                        // Verify the returned code with the server
                        ApiClient.getInstance().login(manager.authData, code, new BaseCallback() {
                            @Override
                            public void onRequestFailed(ErrorInfo errorInfo) {
                                manager.hideProgressDialog(activity);
                                // Notify callback about the failure
                                callback.onLoginFailed(errorInfo);
                            }

                            @Override
                            public void onRequestSuccess(GeneralResponse response) {
                                manager.hideProgressDialog(activity);
                                if (response != null) {
                                    if (response.getStatus().getCode().equals(0)) {
                                        callback.onLoginSuccess();
                                    } else {
                                        callback.onLoginFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                                    }
                                } else {
                                    callback.onLoginFailed(ErrorFactory.getInstance().noResponseError());
                                }
                            }
                        });
                    }
                    else {
                        // Code 999 is reported as a cancellation. Any other code goes to
                        // onLoginFailed with the code and message taken from the URL.
                        if ( code.equals("999")){
                            // Notify callback about cancellation
                            callback.onLoginCancelled();
                        } else {
                            // Notify callback about failed message
                            callback.onLoginFailed(new ErrorInfo(code, message));
                        }
                    }
                    return true;
                }

                // A title without a final code and message shows an alert on top of the login
                // dialog, which stays open.
                if (title != null) {
                    manager.showAlertDialog(activity, title, message);
                    return true;
                }
                view.loadUrl(url);
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * A load error of the page closes the dialog and is reported as code "100". Exceptions are
     * swallowed, for example when the dialog was never created.
     */
    void showNoConnectionError(){
        try{
            manager.authDialog.dismiss();
            // Notify callback about the failure
            callback.onLoginFailed(new ErrorInfo("100","No Internet Connection"));
        }catch (Exception e){
        }
    }

}
