package com.ixsanex.sdk.listener;

import com.ixsanex.sdk.model.ErrorInfo;

/**
 * Outcome of loading the developer settings.
 */
public interface InitListener {
    void onInitialized();

    void onInitFailed(ErrorInfo errorInfo);
}
