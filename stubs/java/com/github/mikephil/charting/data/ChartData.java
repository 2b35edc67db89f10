// Stand-in for MPAndroidChart's (v2) chart data: x labels plus the data sets and their value range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S extends IDataSet> {

    private final List<String> xVals;
    private final List<S> dataSets;

    public ChartData(List<String> xVals, List<S> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<S>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    /** The number of x slots: the labels, or more if an entry sits past them. */
    public int getXValCount() {
        int count = xVals.size();
        for (S set : dataSets) for (Entry e : set.getEntries()) count = Math.max(count, e.getXIndex() + 1);
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (S set : dataSets) for (Entry e : set.getEntries()) min = Math.min(min, e.getVal());
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (S set : dataSets) for (Entry e : set.getEntries()) max = Math.max(max, e.getVal());
        return max == -Float.MAX_VALUE ? 0 : max;
    }
}
