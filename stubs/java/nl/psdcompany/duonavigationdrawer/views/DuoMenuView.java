// Stand-in for DuoNavigationDrawer's menu view: the container that holds the drawer's menu.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DuoMenuView extends FrameLayout {

    public DuoMenuView(Context context) {
        super(context);
    }

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
