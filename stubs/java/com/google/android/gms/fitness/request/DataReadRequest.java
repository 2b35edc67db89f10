// Stand-in for Google Fit's DataReadRequest: which data type to read over which time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(DataType dataType, long startMillis, long endMillis) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private DataType dataType;
        private long startMillis;
        private long endMillis;

        public Builder read(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /**
         * This builds without any checks, unlike Google Fit, which refuses a request that has no
         * data type or no valid time range.
         */
        public DataReadRequest build() {
            return new DataReadRequest(dataType, startMillis, endMillis);
        }
    }
}
