// Stand-in for MPAndroidChart's (v2) bar chart data.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, BarDataSet dataSet) {
        // Holds the one set in a list that cannot grow, unlike the library's own list.
        super(xVals, Collections.singletonList(dataSet));
    }
}
