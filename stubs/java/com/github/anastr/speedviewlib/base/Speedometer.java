// Stand-in for speedviewlib's base gauge: speed range, arc angles, colours and the animated speed value.
package com.github.anastr.speedviewlib.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Indicators.Indicator;

import java.util.Random;

public abstract class Speedometer extends View {

    /** NORMAL spans the start..end degrees on the whole circle; TOP maps them onto the upper half, left to right. */
    public enum Mode {
        NORMAL, TOP
    }

    protected float minSpeed = 0, maxSpeed = 100, speed = 0, unitSpeedInterval = 20;
    protected int startDegree = 135, endDegree = 405;
    protected int textColor = Color.BLACK, speedTextColor = Color.BLACK, unitTextColor = Color.GRAY;
    protected Indicator.Indicators indicator = Indicator.Indicators.LineIndicator;
    protected Mode mode = Mode.NORMAL;
    protected boolean withTremble = true;
    private final Random random = new Random();
    private ValueAnimator animator;

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartEndDegree(int startDegree, int endDegree) {
        this.startDegree = startDegree;
        this.endDegree = endDegree;
        invalidate();
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setUnitSpeedInterval(float unitSpeedInterval) {
        this.unitSpeedInterval = unitSpeedInterval;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSpeedTextColor(int color) {
        speedTextColor = color;
        invalidate();
    }

    public void setUnitTextColor(int color) {
        unitTextColor = color;
        invalidate();
    }

    public void setIndicator(Indicator.Indicators indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setSpeedometerMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
        invalidate();
    }

    /** Animates the shown speed to the target, kept within min..max. */
    public void speedTo(float target, long duration) {
        float to = Math.max(minSpeed, Math.min(maxSpeed, target));
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(speed, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The speed to draw: with tremble on and no animation running, it jitters by up to 1% of the range. */
    protected float shownSpeed() {
        if (!withTremble || (animator != null && animator.isRunning())) return speed;
        postInvalidateDelayed(200);
        return speed + (random.nextFloat() - 0.5f) * (maxSpeed - minSpeed) / 50f;
    }

    /** The canvas angle of a speed value. */
    protected float degreeOf(float value) {
        float range = maxSpeed - minSpeed;
        float fraction = range <= 0 ? 0 : Math.max(0, Math.min(1, (value - minSpeed) / range));
        return (mode == Mode.TOP ? 180 : 0) + startDegree + fraction * (endDegree - startDegree);
    }
}
