/*
 * Reports whether authorization succeeded, with the error on failure.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;

public interface CheckAuthorizeCallback {
    void onAuthorizationSuccess();

    void onAuthorizationFailed(ErrorInfo errorInfo);
}
