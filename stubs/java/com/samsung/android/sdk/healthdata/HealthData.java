// Stand-in for the Samsung Health data SDK's HealthData: one record's values by property name.
package com.samsung.android.sdk.healthdata;

import java.util.Map;

public class HealthData {
    private final Map<String, Number> values;

    public HealthData(Map<String, Number> values) {
        this.values = values;
    }

    public long getLong(String property) {
        Number value = values.get(property);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String property) {
        Number value = values.get(property);
        return value == null ? 0 : value.intValue();
    }
}
