/*
 * Call createBarDataSet first, then optionally defineXLabels, then setBarData. setBarData reads
 * barDataSet, so calling it first fails with a NullPointerException. The chart takes labels and
 * bars together in one BarData, with bar i at x index i and labelled by xLabels.get(i).
 */
package utilities;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one bar series with its x labels and puts it on a BarChart. The values and the labels
 * are matched by index.
 */
public class BarGraphUtility {

    public BarDataSet barDataSet;
    public ArrayList<String> xLabels = new ArrayList<>();

    public void createBarDataSet(List<Integer> values, String label, String colorHex) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // The x index is the list position, so values [3, 5] become bars at index 0 and index
            // 1.
            entries.add(new BarEntry(values.get(i), i));
        }
        barDataSet = new BarDataSet(entries, label);
        // colorHex must be a form Color.parseColor reads, such as #RRGGBB; anything else throws
        // IllegalArgumentException.
        barDataSet.setColor(Color.parseColor(colorHex));
        barDataSet.setValueTextColor(Color.parseColor(colorHex));
    }

    public void defineXLabels(List<String> labels) {
        // Copying the list means later changes to the caller's list do not reach the chart.
        xLabels = new ArrayList<>(labels);
    }

    public void setBarData(BarChart chart, boolean drawValues, boolean hideGridLines, boolean animate) {
        barDataSet.setDrawValues(drawValues);
        chart.setData(new BarData(xLabels, barDataSet));
        // An empty description hides the chart's description text.
        chart.setDescription("");
        chart.getXAxis().setDrawGridLines(!hideGridLines);
        chart.getAxisLeft().setDrawGridLines(!hideGridLines);
        // Only the left axis shows values; the right axis is switched off.
        chart.getAxisRight().setEnabled(false);
        if (animate) {
            // Bars grow upward over 1000 ms.
            chart.animateY(1000);
        }
        chart.invalidate();
    }
}
