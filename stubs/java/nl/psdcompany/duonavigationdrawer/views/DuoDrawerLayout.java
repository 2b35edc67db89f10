// Stand-in for DuoNavigationDrawer's layout: a DrawerLayout whose drawer child is the menu view.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The DuoMenuView child, or else the child laid out as the drawer; null when there is neither. */
    public View getMenuView() {
        View drawer = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DuoMenuView) return child;
            if (drawer == null && ((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) drawer = child;
        }
        return drawer;
    }
}
