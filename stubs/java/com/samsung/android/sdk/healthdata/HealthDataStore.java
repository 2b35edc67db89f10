// Stand-in for the Samsung Health data SDK's HealthDataStore: connecting always succeeds and is reported on the main thread.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        new Handler(Looper.getMainLooper()).post(listener::onConnected);
    }

    /** The stand-in holds no connection open, so there is nothing to close. */
    public void disconnectService() {
    }
}
