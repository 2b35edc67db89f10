/*
 * Keeps its own copy of the title and mirrors it into a TextView added at the center of the bar.
 * While centering is on, the stock Toolbar title is given null, so only the centered view shows
 * text. Every title change goes through setTitle, and the text appearance and color setters are
 * applied to both views so they stay alike.
 */
package utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar that can show its title in the middle of the bar instead of after the navigation
 * icon (setTitleCentered).
 */
public class CenteredTitleToolbar extends Toolbar {

    private TextView centeredTitle;
    private boolean titleCentered;
    private CharSequence title;

    public CenteredTitleToolbar(Context context) {
        this(context, null);
    }

    public CenteredTitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        centeredTitle = new TextView(context);
        centeredTitle.setSingleLine();
        centeredTitle.setEllipsize(TextUtils.TruncateAt.END);
        centeredTitle.setVisibility(View.GONE);
        // Gravity.CENTER in the Toolbar layout params is what puts the view in the middle of the
        // bar rather than after the navigation icon.
        addView(centeredTitle, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitleCentered(boolean centered) {
        titleCentered = centered;
        centeredTitle.setVisibility(centered ? View.VISIBLE : View.GONE);
        // Re-applying the stored title moves the text to whichever view should now show it.
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // setTitle can run from the Toolbar constructor before this class's constructor has
        // created the view. The title is still recorded here, so a later setTitleCentered can move
        // it.
        if (centeredTitle == null) {
            super.setTitle(title);
            return;
        }
        centeredTitle.setText(title);
        super.setTitle(titleCentered ? null : title);
    }

    @Override
    public CharSequence getTitle() {
        // Returns the stored title, because while centering is on the stock title holds null.
        return title;
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        super.setTitleTextAppearance(context, resId);
        if (centeredTitle != null) {
            centeredTitle.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (centeredTitle != null) {
            centeredTitle.setTextColor(color);
        }
    }
}
