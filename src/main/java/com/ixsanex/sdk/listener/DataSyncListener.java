package com.ixsanex.sdk.listener;

import com.ixsanex.sdk.internalmodel.ActivityBandData;
import com.ixsanex.sdk.internalmodel.UserWeightData;
import com.ixsanex.sdk.model.ErrorInfo;

import java.util.List;

/**
 * Outcome of a BandSyncClient sync: a tracker sync fills the activity list, a scale sync the weight
 * list; the other list is empty.
 */
public interface DataSyncListener {
    void onDataReceived(List<ActivityBandData> activityData, List<UserWeightData> weightData);

    void onSyncFailed(ErrorInfo errorInfo);
}
