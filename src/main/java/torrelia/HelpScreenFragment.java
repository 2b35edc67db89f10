/*
 * Hosts one guide page inside a dialog: the view holds a close icon and a container, and once the
 * view exists the page for the tracker name is placed into that container. The tracker string
 * picks the page: "wechat" in any case gives HelpScreenWeChat, and anything else gives
 * HelpScreenXiaomiTwo. The matching listener is passed on only when isConnectable is true, and
 * that listener is what makes the page show its connect button.
 */
package torrelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * Dialog with the guide for connecting Xiaomi (through Mi Fit) or WeChat. Opened with a selection
 * listener it ends with a connect button; opened with (tracker, false) it only shows the guide.
 */
public class HelpScreenFragment extends DialogFragment {

    /**
     * Compared against "wechat" ignoring case; null or any other value leads to the Xiaomi page.
     */
    public String tracker;
    public boolean isConnectable;
    public HelpScreenXiaomiTwo.OnXiaomiSelection onXiaomiSelection;
    public HelpScreenWeChat.OnWeChatSelection onWeChatSelection;

    public HelpScreenFragment() {
    }

    public HelpScreenFragment(HelpScreenXiaomiTwo.OnXiaomiSelection onXiaomiSelection, String tracker) {
        this.onXiaomiSelection = onXiaomiSelection;
        this.tracker = tracker;
        this.isConnectable = true;
    }

    public HelpScreenFragment(HelpScreenWeChat.OnWeChatSelection onWeChatSelection, String tracker) {
        this.onWeChatSelection = onWeChatSelection;
        this.tracker = tracker;
        this.isConnectable = true;
    }

    /**
     * With false the page gets no listener and hides its connect button; with true but no listener
     * set, the page still gets null and hides it too.
     */
    public HelpScreenFragment(String tracker, boolean isConnectable) {
        this.tracker = tracker;
        this.isConnectable = isConnectable;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help_screen, container, false);
        // dismissAllowingStateLoss closes the dialog even after its state has been saved, where a
        // plain dismiss would throw.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the page on its own, so a page is
        // built here only on a first creation.
        if (savedInstanceState == null) {
            Fragment page;
            if ("wechat".equalsIgnoreCase(tracker)) {
                // A non-connectable dialog hands the page null, and null is what hides the page's
                // connect button.
                page = new HelpScreenWeChat(isConnectable ? onWeChatSelection : null);
            } else {
                page = new HelpScreenXiaomiTwo(isConnectable ? onXiaomiSelection : null);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.help_container, page).commit();
        }
    }
}
