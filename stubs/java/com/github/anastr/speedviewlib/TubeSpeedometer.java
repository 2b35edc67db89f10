// Stand-in for speedviewlib's TubeSpeedometer: a thick arc track filled up to the current speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.base.Speedometer;
import com.github.anastr.speedviewlib.components.Indicators.Indicator;

public class TubeSpeedometer extends Speedometer {

    private final Paint tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TubeSpeedometer(Context context) {
        this(context, null);
    }

    public TubeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        tubePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float tube = Math.max(4, Math.min(width, height) / 8f);
        float cx = getPaddingLeft() + width / 2f;
        // In TOP mode the centre sits on the bottom edge so the half circle fills the view.
        float cy = mode == Mode.TOP ? getPaddingTop() + height - tube / 2f : getPaddingTop() + height / 2f;
        float radius = (mode == Mode.TOP ? Math.min(width / 2f, height) : Math.min(width, height) / 2f) - tube / 2f;
        if (radius <= 0) return;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = degreeOf(minSpeed);
        tubePaint.setStrokeWidth(tube);
        tubePaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, start, degreeOf(maxSpeed) - start, false, tubePaint);
        float current = degreeOf(shownSpeed());
        tubePaint.setColor(Color.parseColor("#00B9DD"));
        canvas.drawArc(oval, start, current - start, false, tubePaint);
        if (indicator != Indicator.Indicators.NoIndicator) {
            double rad = Math.toRadians(current);
            tubePaint.setStrokeWidth(tube / 4f);
            tubePaint.setColor(Color.DKGRAY);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * radius, cy + (float) Math.sin(rad) * radius, tubePaint);
        }
        textPaint.setColor(textColor);
        if (unitSpeedInterval > 0) {
            for (float mark = minSpeed; mark <= maxSpeed; mark += unitSpeedInterval) {
                double rad = Math.toRadians(degreeOf(mark));
                float r = radius - tube * 1.5f;
                canvas.drawText(String.valueOf(Math.round(mark)), cx + (float) Math.cos(rad) * r, cy + (float) Math.sin(rad) * r, textPaint);
            }
        }
        textPaint.setColor(speedTextColor);
        canvas.drawText(String.format(java.util.Locale.getDefault(), "%.1f", speed), cx, cy - tube, textPaint);
    }
}
