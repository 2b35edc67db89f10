// Stand-in for the Samsung Health data SDK's HealthConnectionErrorResult: why the data store could not be reached.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

public class HealthConnectionErrorResult {
    public static final int PLATFORM_NOT_INSTALLED = 1;
    public static final int OLD_VERSION_PLATFORM = 2;
    public static final int PLATFORM_DISABLED = 3;
    public static final int USER_AGREEMENT_NEEDED = 4;

    private final int errorCode;
    private final boolean resolvable;

    public HealthConnectionErrorResult(int errorCode, boolean resolvable) {
        this.errorCode = errorCode;
        this.resolvable = resolvable;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolvable;
    }

    /** The stand-in store never fails to connect, so there is nothing to install or enable. */
    public void resolve(Activity activity) {
    }

    @Override
    public String toString() {
        return "HealthConnectionErrorResult{errorCode=" + errorCode + "}";
    }
}
