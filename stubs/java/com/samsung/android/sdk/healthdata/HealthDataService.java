// Stand-in for the Samsung Health data SDK's HealthDataService: there is no platform library to load, so initialising does nothing.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    public void initialize(Context context) {
    }
}
