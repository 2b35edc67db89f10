// Stand-in for MPAndroidChart's data set interface: what a chart reads to draw a series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet {

    String getLabel();

    List<? extends Entry> getEntries();

    int getColor();

    boolean isDrawValuesEnabled();

    int getValueTextColor();
}
