package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.GeneralResponse;

/**
 * Result of one ApiClient request: a parsed server response (null when the server sent none that
 * could be read), or the network failure that kept the request from completing.
 */
public interface BaseCallback {
    void onRequestFailed(ErrorInfo errorInfo);

    void onRequestSuccess(GeneralResponse response);
}
