// Stand-in for Google Fit's DataPoint: values of one data type recorded by a source at a time.
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataType dataType;
    private final DataSource originalDataSource;
    private final long endTimeMillis;
    private final Map<Field, Value> values;

    public DataPoint(DataType dataType, DataSource originalDataSource, long endTimeMillis, Map<Field, Value> values) {
        this.dataType = dataType;
        this.originalDataSource = originalDataSource;
        this.endTimeMillis = endTimeMillis;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataSource getOriginalDataSource() {
        return originalDataSource;
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * A field missing from the map gives null here; Google Fit throws IllegalArgumentException for
     * a field outside the data type.
     */
    public Value getValue(Field field) {
        return values.get(field);
    }
}
