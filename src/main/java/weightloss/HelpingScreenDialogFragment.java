/*
 * Shows a five-page help walkthrough in a dialog, with a page indicator, a next button and a skip
 * icon. onCreateView inflates the layout and initViews fills the pager with the five help
 * fragments in order. onClick then either moves forward one page or dismisses. A static flag, set
 * in show and cleared in onDismiss, stops a second copy from opening while one is already visible.
 */
package weightloss;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvario.ihp.R;

import java.util.ArrayList;

import retrofit.CirclePageIndicator;

import utils.NoSwipeViewPager;

/**
 * Helping Screen Dialog Fragment
 */
public class HelpingScreenDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance: once any copy is shown, show on any other
     * instance does nothing until that copy is dismissed.
     */
    public static boolean shown = false;
    public Button button;
    public NoSwipeViewPager viewPager;

    private void initViews(@NonNull View layout) {
        button = layout.findViewById(R.id.button);
        button.setOnClickListener(this);

        ImageView ivSkip = layout.findViewById(R.id.iv_skip);
        ivSkip.setOnClickListener(this);

        viewPager = layout.findViewById(R.id.viewPagerHelp);

        // The order of this list fixes the page indexes 0 to 4 that the button switch in onClick
        // relies on.
        ArrayList<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new HelpScreenOneFragment());
        listFragment.add(new HelpScreenTwoFragment());
        listFragment.add(new HelpScreenThreeFragment());
        listFragment.add(new HelpScreenFourFragment());
        listFragment.add(new HelpScreenFiveFragment());

        // Uses the child fragment manager, so the pages belong to this dialog and are torn down
        // with it.
        HelpingScreenPagerAdapter helpingScreenPagerAdapter = new HelpingScreenPagerAdapter(getChildFragmentManager(), listFragment);
        viewPager.setAdapter(helpingScreenPagerAdapter);
        viewPager.setPagingEnabled(true);
        // A swipe sets the button's label as the button itself does.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                button.setText(position == 4 ? R.string.get_started : R.string.next);
            }
        });

        CirclePageIndicator indicator = layout.findViewById(R.id.indicator);

        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.iv_skip:
                dismiss();
                break;
            case R.id.button:
                // Advance to the next help page; the last page closes the dialog
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        viewPager.setCurrentItem(1);
                        button.setText(R.string.next);

                        break;
                    case 1:
                        viewPager.setCurrentItem(2);
                        button.setText(R.string.next);

                        break;
                    case 2:
                        viewPager.setCurrentItem(3);
                        button.setText(R.string.next);

                        break;
                    case 3:
                        viewPager.setCurrentItem(4);
                        button.setText(R.string.get_started);

                        break;
                    case 4:
                        //dismiss the dialog
                        getDialog().dismiss();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the flag on every dismiss path, whether skip, the last page or cancelling the
        // dialog, so the walkthrough can be shown again later.
        shown = false;
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returns without showing while another copy is open, which prevents stacked dialogs.
        if (shown)
            return;

        super.show(manager, tag);

        // The flag is set only after super.show, so it stays false if super.show throws.
        shown = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.helping_screen_dialog, container);
        initViews(layout);
        return layout;
    }
}
