// Stand-in for the Samsung Health data SDK's HealthConstants: names of health data types.
package com.samsung.android.sdk.healthdata;

public final class HealthConstants {
    private HealthConstants() {
    }

    public static final class StepCount {
        public static final String HEALTH_DATA_TYPE = "step_count";
        public static final String START_TIME = "start_time";
        public static final String TIME_OFFSET = "time_offset";
        public static final String COUNT = "count";

        private StepCount() {
        }
    }
}
