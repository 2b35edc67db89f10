package com.ixsanex.sdk.callback;

import com.google.gson.JsonObject;
import com.ixsanex.sdk.model.ErrorInfo;

import java.util.List;

/**
 * Receives the sleep records exactly as the server sent them.
 */
public interface SleepDurationHistoryCallback {
    void onSuccess(List<JsonObject> sleepList);

    void onFailed(ErrorInfo errorInfo);
}
