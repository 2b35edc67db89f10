/*
 * Serves the walkthrough pages directly from the list it is given, so the page count and order
 * follow that list.
 */
package weightloss;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the weight-loss help walkthrough, in the order given.
 */
public class HelpingScreenPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public HelpingScreenPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        // Only the page on screen is resumed; the other pages stay at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
