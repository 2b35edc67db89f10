// Stand-in for Google Fit's DailyTotalResult: today's total for one data type, null when the read failed.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public class DailyTotalResult {
    private final DataSet total;
    private final Status status;

    public DailyTotalResult(DataSet total, Status status) {
        this.total = total;
        this.status = status;
    }

    public DataSet getTotal() {
        return total;
    }

    public Status getStatus() {
        return status;
    }
}
