/*
 * Delivers the device list, or the error that stopped the request.
 */
package com.ixsanex.sdk.callback;

import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.IxsanexDevice;

import java.util.List;

public interface DeviceCallback {
    void onSuccess(List<IxsanexDevice> devices);

    void onFailed(ErrorInfo errorInfo);
}
