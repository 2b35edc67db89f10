/*
 * Both SDK calls report through callbacks that forward to the stored contract. Login results go to
 * the login contract's success, fail or cancel method, with the error message on failure, and
 * logout results go to the logout contract. loginToIxsanex initializes the manager for production
 * on every call before authorizing. logoutFromIxsanex calls getInstance without initializing, and
 * loginToIxsanex is the only place in this code that initializes.
 */
package torrelia;

import android.app.Activity;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.LoginCallback;
import com.ixsanex.sdk.callback.LogoutCallback;
import com.ixsanex.sdk.exception.MissingAttributeException;
import com.ixsanex.sdk.model.AuthData;
import com.ixsanex.sdk.model.DeploymentType;
import com.ixsanex.sdk.model.ErrorInfo;

/**
 * Wraps the Ixsanex SDK login and logout. Each constructor sets only one contract, so an instance
 * built for login must not be used for logout, and the reverse.
 */
public class IxsanexInteractor {

    public TrackerConnectionContract.IxsanexLoginContract loginContract;
    public TrackerConnectionContract.IxsanexLogoutContract logoutContract;

    public IxsanexInteractor(TrackerConnectionContract.IxsanexLoginContract loginContract) {
        this.loginContract = loginContract;
    }

    public IxsanexInteractor(TrackerConnectionContract.IxsanexLogoutContract logoutContract) {
        this.logoutContract = logoutContract;
    }


    public void loginToIxsanex(Activity activity) {
        // The manager is initialized with the application instance, and the activity is passed
        // only to authorize.
        IxsanexManager.initialize(DeploymentType.PRODUCTION, new AuthData("YOUR_IXSANEX_CLIENT_ID", "YOUR_IXSANEX_CLIENT_SECRET"), MyApplication.getInstance());
        try {
            IxsanexManager.getInstance().authorize(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    loginContract.onIxsanexLoginSuccess();
                }

                @Override
                public void onLoginFailed(ErrorInfo errorInfo) {
                    loginContract.onIxsanexLoginFail(errorInfo.getMessage());
                }

                @Override
                public void onLoginCancelled() {
                    loginContract.onIxsanexLoginCancel();
                }

            }, activity);
        } catch (MissingAttributeException e) {
            // A MissingAttributeException is only printed, so the login contract receives no
            // callback.
            e.printStackTrace();
        }
    }




    public void logoutFromIxsanex() {
        IxsanexManager.getInstance().logout(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                logoutContract.onIxsanexLogoutSuccess();
            }

            @Override
            public void onLogoutFailed(@NonNull ErrorInfo errorInfo) {
                // Unlike a login failure, which passes only the message, this passes the whole
                // ErrorInfo on.
                logoutContract.onIxsanexLogoutFail(errorInfo);
            }
        });
    }
}
