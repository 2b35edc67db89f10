// Stand-in for aigestudio's WheelPicker: a NumberPicker wheel over a list of items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List<?> data = new ArrayList<>();

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) labels[i] = String.valueOf(data.get(i));
        // The labels are swapped out before the range changes, so the old array never has to cover the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
    }

    /** Moves the wheel without calling the listener. */
    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public void setOnWheelChangeListener(final OnWheelChangeListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Here both calls fire on each step the value changes, and the offset is the
                // number of items moved. The library's WheelPicker passes a scroll offset in
                // pixels and reports the selection once scrolling stops.
                listener.onWheelScrolled(newVal - oldVal);
                listener.onWheelSelected(newVal);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onWheelScrollStateChanged(scrollState);
            }
        });
    }
}
