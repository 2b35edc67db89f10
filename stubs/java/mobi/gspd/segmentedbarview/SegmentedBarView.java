// Stand-in for SegmentedBarView: a bar of coloured segments with a marker and label above the current value.
package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Segment> segments = new ArrayList<>();
    private Float value;

    public SegmentedBarView(Context context) {
        this(context, null);
    }

    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments != null ? segments : new ArrayList<Segment>();
        invalidate();
    }

    public void setValue(Float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty()) return;
        float min = segments.get(0).getMinValue(), max = segments.get(segments.size() - 1).getMaxValue();
        if (max <= min) return;
        float left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float barTop = getPaddingTop() + (bottom - getPaddingTop()) / 2f;
        // Each segment reaches to the next one's start, so small gaps between ranges are not left blank.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            float end = i + 1 < segments.size() ? segments.get(i + 1).getMinValue() : segment.getMaxValue();
            paint.setColor(segment.getColor());
            canvas.drawRect(left + width * (segment.getMinValue() - min) / (max - min), barTop,
                    left + width * (end - min) / (max - min), bottom, paint);
            if (segment.getText() != null && !segment.getText().isEmpty()) {
                paint.setColor(Color.WHITE);
                canvas.drawText(segment.getText(), left + width * ((segment.getMinValue() + end) / 2f - min) / (max - min),
                        (barTop + bottom) / 2f + paint.getTextSize() / 3f, paint);
            }
        }
        if (value == null) return;
        float x = left + width * (Math.max(min, Math.min(max, value)) - min) / (max - min);
        float marker = (barTop - getPaddingTop()) / 3f;
        Path path = new Path();
        path.moveTo(x, barTop);
        path.lineTo(x - marker, barTop - marker);
        path.lineTo(x + marker, barTop - marker);
        path.close();
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(path, paint);
        canvas.drawText(String.valueOf(value), x, barTop - marker * 1.5f, paint);
    }
}
