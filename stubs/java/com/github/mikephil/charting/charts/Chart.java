// Stand-in for MPAndroidChart's (v2) chart base: axes, grid, labels, legend and no-data text drawn around the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;
import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    public static final int PAINT_INFO = 7;
    private static final int Y_LABELS = 5;

    protected T data;
    protected float phaseY = 1f;
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.", description = "";
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders, touchEnabled = true, pinchZoom;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        infoPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Paint getPaint(int which) {
        // Returns null for every other constant, while MPAndroidChart also returns its description
        // paint.
        return which == PAINT_INFO ? infoPaint : null;
    }

    /** The stand-in draws no touch gestures; the switches are only kept. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Grows the values from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Whether the value range always reaches down (or up) to zero. */
    protected boolean includesZero() {
        return false;
    }

    /** The x pixel of slot index out of count slots. */
    protected abstract float xPosition(int index, int count, RectF content);

    protected abstract void drawData(Canvas canvas, RectF content, float yMin, float yMax);

    protected float yPosition(float value, RectF content, float yMin, float yMax) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height() * phaseY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        float line = textPaint.getTextSize() * 1.5f;
        RectF content = new RectF(getPaddingLeft(), getPaddingTop() + line / 2, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - line / 2);
        if (legend.isEnabled()) content.bottom -= line;
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= line;
            else content.top += line;
        }
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (includesZero()) {
            yMin = Math.min(0, yMin);
            yMax = Math.max(0, yMax);
        }
        if (yMax - yMin == 0) yMax = yMin + 1;
        String widest = label(Math.abs(yMin) > Math.abs(yMax) ? yMin : yMax) + "0";
        if (axisLeft.isEnabled()) content.left += textPaint.measureText(widest);
        if (axisRight.isEnabled()) content.right -= textPaint.measureText(widest);
        if (content.width() <= 0 || content.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(content, paint);
        drawYAxis(canvas, axisLeft, content, yMin, yMax, true);
        drawYAxis(canvas, axisRight, content, yMin, yMax, false);
        drawXAxis(canvas, content);
        drawData(canvas, content, yMin, yMax);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        if (description != null && !description.isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), textPaint);
        }
        if (legend.isEnabled()) drawLegend(canvas, getPaddingLeft(), getHeight() - getPaddingBottom() - line / 2);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float yMin, float yMax, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density / 2);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= Y_LABELS; i++) {
            float value = yMin + (yMax - yMin) * i / Y_LABELS;
            float y = content.bottom - content.height() * i / Y_LABELS;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            canvas.drawText(label(value), left ? content.left - density * 3 : content.right + density * 3, y + textPaint.getTextSize() / 3, textPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = bottom ? content.bottom : content.top;
        int count = data.getXValCount();
        List<String> labels = data.getXVals();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density / 2);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float x = xPosition(i, count, content);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (i < labels.size() && i % (xAxis.getLabelsToSkip() + 1) == 0) {
                canvas.drawText(labels.get(i), x, bottom ? edge + textPaint.getTextSize() * 1.2f : edge - textPaint.getTextSize() * 0.4f, textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }
    }

    private void drawLegend(Canvas canvas, float x, float baseline) {
        float box = textPaint.getTextSize();
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            String name = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(name, x + box * 1.4f, baseline, textPaint);
            x += box * 2.8f + textPaint.measureText(name);
        }
    }

    protected String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.getDefault(), "%.1f", value);
    }
}
