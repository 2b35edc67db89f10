// Stand-in for Google Fit's Fitness entry point: subscriptions succeed on a connected client and history reads answer with empty data sets.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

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
        public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            return new PendingResult<>(statusOf(client));
        }
    }

    /** No fitness store exists behind the stand-in, so every read holds no data points. */
    public static final class History {
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            return new PendingResult<>(new DataReadResult(statusOf(client)));
        }

        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            Status status = statusOf(client);
            return new PendingResult<>(new DailyTotalResult(status.isSuccess() ? new DataSet() : null, status));
        }
    }

    public static final class Config {
        public PendingResult<Status> disableFit(GoogleApiClient client) {
            return new PendingResult<>(statusOf(client));
        }
    }
}
