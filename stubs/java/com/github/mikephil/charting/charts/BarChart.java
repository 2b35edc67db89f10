// Stand-in for MPAndroidChart's (v2) BarChart: one bar per entry and data set, grouped by x slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean includesZero() {
        return true;
    }

    @Override
    protected float xPosition(int index, int count, RectF content) {
        return content.left + content.width() * (index + 0.5f) / Math.max(1, count);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float yMin, float yMax) {
        int count = data.getXValCount(), sets = data.getDataSets().size();
        float bar = content.width() / Math.max(1, count) * 0.8f / sets;
        float zero = yPosition(0, content, yMin, yMax);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            paint.setColor(set.getColor());
            textPaint.setColor(set.getValueTextColor());
            for (BarEntry e : set.getEntries()) {
                float left = xPosition(e.getXIndex(), count, content) - bar * sets / 2 + bar * s;
                float top = yPosition(e.getVal(), content, yMin, yMax);
                canvas.drawRect(left, Math.min(top, zero), left + bar, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) canvas.drawText(label(e.getVal()), left + bar / 2, Math.min(top, zero) - 3 * density, textPaint);
            }
        }
    }
}
