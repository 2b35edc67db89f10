// Stand-in for SegmentedBarView's segment: a value range with a label and colour.
package mobi.gspd.segmentedbarview;

public class Segment {

    private final float minValue, maxValue;
    private final String text;
    private final int color;

    public Segment(float minValue, float maxValue, String text, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.text = text;
        this.color = color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
