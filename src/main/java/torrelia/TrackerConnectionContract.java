package torrelia;

import com.ixsanex.sdk.model.ErrorInfo;

/**
 * Callbacks of the trackers that connect without a token exchange in the app.
 */
public interface TrackerConnectionContract {

    interface IxsanexLoginContract {
        void onIxsanexLoginSuccess();

        void onIxsanexLoginFail(String errorMessage);

        void onIxsanexLoginCancel();
    }

    interface IxsanexLogoutContract {
        void onIxsanexLogoutSuccess();

        void onIxsanexLogoutFail(ErrorInfo errorInfo);
    }

    interface GarminContract {
        void onGarminLoginSuccess();
    }
}
