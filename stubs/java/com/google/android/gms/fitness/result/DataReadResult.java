// Stand-in for Google Fit's DataReadResult: the answer to a history read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

public class DataReadResult {
    private final Status status;
    private final DataSet dataSet;

    public DataReadResult(Status status, DataSet dataSet) {
        this.status = status;
        this.dataSet = dataSet;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The type argument is ignored and the one stored set is returned; Google Fit returns the set
     * for the type asked for.
     */
    public DataSet getDataSet(DataType dataType) {
        return dataSet;
    }
}
