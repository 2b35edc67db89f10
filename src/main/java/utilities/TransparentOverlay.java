package utilities;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dimmed layer shown behind an open menu; it takes the touches meant for what lies under it.
 */
public class TransparentOverlay extends View {

    public TransparentOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
