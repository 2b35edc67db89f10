// Stand-in for MPAndroidChart's line data set.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float lineWidth = 1f, highlightLineWidth = 0.5f;
    private int highlightColor = Color.rgb(255, 187, 115);
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Stores any width as given, whereas the library's setLineWidth clamps it to between 0.2 and
     * 10.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** The chart has no touch highlighting, so the highlight line settings are only kept. */
    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
