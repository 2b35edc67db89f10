/*
 * Delivers weight records, or the error that stopped the request.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.WeightData;

import java.util.List;

public interface WeightHistoryCallback {
    void onSuccess(List<WeightData> weightList);

    void onFailed(ErrorInfo errorInfo);
}
