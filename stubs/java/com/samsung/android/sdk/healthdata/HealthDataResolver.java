// Stand-in for the Samsung Health data SDK's HealthDataResolver: reads the records inserted into the device's store whose start falls in the asked range.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

            /**
             * The two property names are ignored, and no time offset is applied: read always
             * matches the range against StepCount.START_TIME, whatever the data type, unlike the
             * real SDK.
             */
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

    private static final Map<String, List<HealthData>> STORE = new ConcurrentHashMap<>();

    /**
     * The store and handler are ignored: all resolvers share the static STORE, and results come on
     * the main thread, not on the given handler's thread.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public void insert(String dataType, HealthData data) {
        STORE.computeIfAbsent(dataType, type -> new CopyOnWriteArrayList<>()).add(data);
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        List<HealthData> records = new ArrayList<>();
        for (HealthData data : STORE.getOrDefault(request.dataType, Collections.emptyList())) {
            long start = data.getLong(HealthConstants.StepCount.START_TIME);
            if (start >= request.startMillis && start < request.endMillis)
                records.add(data);
        }
        return new HealthResultHolder<>(new ReadResult(records));
    }
}
