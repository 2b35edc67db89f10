// Stand-in for MPAndroidChart's legend: one colour box and label per data set, in a row below the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
