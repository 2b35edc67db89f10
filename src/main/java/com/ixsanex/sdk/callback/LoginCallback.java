package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;

/**
 * Outcome of IxsanexManager.authorize; the session itself is kept by the SDK.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed(ErrorInfo errorInfo);

    void onLoginCancelled();
}
