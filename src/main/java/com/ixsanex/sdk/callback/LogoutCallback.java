/*
 * Reports whether logout succeeded, with the error on failure.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;

public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(ErrorInfo errorInfo);
}
