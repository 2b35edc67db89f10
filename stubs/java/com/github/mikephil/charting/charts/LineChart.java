// Stand-in for MPAndroidChart's (v2) LineChart: each data set drawn as a polyline over evenly spaced x slots.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * drawData draws only straight segments, dots of a fixed 4 dp and value labels; the library's
 * LineChart can also draw cubic curves and fills, and takes the dot radius from each data set.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPosition(int index, int count, RectF content) {
        return count <= 1 ? content.centerX() : content.left + content.width() * index / (count - 1);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float yMin, float yMax) {
        int count = data.getXValCount();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = xPosition(e.getXIndex(), count, content), y = yPosition(e.getVal(), content, yMin, yMax);
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(set.getValueTextColor());
            for (Entry e : set.getEntries()) {
                float x = xPosition(e.getXIndex(), count, content), y = yPosition(e.getVal(), content, yMin, yMax);
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 4 * density, paint);
                if (set.isDrawValuesEnabled()) canvas.drawText(label(e.getVal()), x, y - 6 * density, textPaint);
            }
        }
    }
}
