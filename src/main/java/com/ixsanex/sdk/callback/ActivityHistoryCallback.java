/*
 * Delivers daily activity records, or the error that stopped the request.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.DailyActivity;
import com.ixsanex.sdk.model.ErrorInfo;

import java.util.List;

public interface ActivityHistoryCallback {
    void onSuccess(List<DailyActivity> activityList);

    void onFailed(ErrorInfo errorInfo);
}
