package com.ixsanex.sdk.utils;

import android.util.Log;

/**
 * Writes the SDK's messages to logcat at debug level.
 */
public class Logger {
    private static final String TAG = "IxsanexSDK";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void log(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }
}
