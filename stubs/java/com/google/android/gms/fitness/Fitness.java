// Stand-in for Google Fit's Fitness entry point: subscriptions succeed on a connected client and history reads answer from the data points stored on the device.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps all data in memory inside the one static HistoryApi, so it lasts only as long as the
 * process and is shared by every client; the library keeps it in the user's Google Fit account.
 */
public final class Fitness {
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api CONFIG_API = new Api("Fitness.CONFIG_API");

    public static final Recording RecordingApi = new Recording();
    public static final History HistoryApi = new History();
    public static final Config ConfigApi = new Config();

    private Fitness() {
    }

    static Status statusOf(GoogleApiClient client) {
        return client != null && client.isConnected() ? new Status(0) : new Status(4, "GoogleApiClient is not connected", null);
    }

    public static final class Recording {
        /**
         * Ignores the data type and records no subscription; the library registers one that goes
         * on collecting data.
         */
        public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            return new PendingResult<>(statusOf(client));
        }
    }

    /** The device's fitness store: the data points inserted into it, read back by type and time. */
    public static final class History {
        private final List<DataPoint> store = new CopyOnWriteArrayList<>();

        /**
         * Takes the points whatever the client's state, whereas the library fails on a client that
         * is not connected.
         */
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            store.addAll(dataSet.getDataPoints());
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            Status status = statusOf(client);
            return new PendingResult<>(new DataReadResult(status, status.isSuccess() ? read(request.getDataType(),
                    request.getStartTime(TimeUnit.MILLISECONDS), request.getEndTime(TimeUnit.MILLISECONDS)) : null));
        }

        /** Today's total is one point holding the sum of each field over the points since local midnight. */
        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            Status status = statusOf(client);
            if (!status.isSuccess())
                return new PendingResult<>(new DailyTotalResult(null, status));
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            DataSet today = read(dataType, midnight.getTimeInMillis(), System.currentTimeMillis() + 1);
            DataSet total = new DataSet();
            if (!today.getDataPoints().isEmpty()) {
                Map<Field, Value> sums = new HashMap<>();
                for (Field field : dataType.getFields()) {
                    int sum = 0;
                    for (DataPoint point : today.getDataPoints())
                        sum += point.getValue(field) == null ? 0 : point.getValue(field).asInt();
                    sums.put(field, new Value(sum));
                }
                total.getDataPoints().add(new DataPoint(dataType, new DataSource("com.google.android.gms", "aggregated"), System.currentTimeMillis(), sums));
            }
            return new PendingResult<>(new DailyTotalResult(total, status));
        }

        private DataSet read(DataType dataType, long start, long end) {
            DataSet dataSet = new DataSet();
            for (DataPoint point : store) {
                long time = point.getEndTime(TimeUnit.MILLISECONDS);
                if (point.getDataType() == dataType && time >= start && time < end)
                    dataSet.getDataPoints().add(point);
            }
            return dataSet;
        }
    }

    public static final class Config {
        /**
         * Changes nothing, whereas the library revokes the app's Fit access.
         */
        public PendingResult<Status> disableFit(GoogleApiClient client) {
            return new PendingResult<>(statusOf(client));
        }
    }
}
