// Stand-in for the Samsung Health data SDK's HealthDataResolver: no Samsung Health store stands behind it, so reads find no records.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HealthDataResolver {

    public static class ReadRequest {
        private final String dataType;
        private final long startMillis;
        private final long endMillis;

        private ReadRequest(String dataType, long startMillis, long endMillis) {
            this.dataType = dataType;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }

        public static class Builder {
            private String dataType;
            private long startMillis;
            private long endMillis;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setLocalTimeRange(String startTimeProperty, String timeOffsetProperty, long startMillis, long endMillis) {
                this.startMillis = startMillis;
                this.endMillis = endMillis;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(dataType, startMillis, endMillis);
            }
        }
    }

    public static class ReadResult implements Iterable<HealthData> {
        private final List<HealthData> records;

        public ReadResult(List<HealthData> records) {
            this.records = records;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return records.iterator();
        }

        public void close() {
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        return new HealthResultHolder<>(new ReadResult(Collections.emptyList()));
    }
}
