/*
 * Supplies the onboarding pages from a list of Integer image values, creating each page's fragment
 * on demand for its position.
 */
package braneno;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The onboarding pages: one MainFragmentLauncher per image.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<Integer> images;

    public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Integer> images) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The first argument is always an empty string.
        return MainFragmentLauncher.newInstance("", images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
