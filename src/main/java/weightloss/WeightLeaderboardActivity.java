/*
 * Hosts the weight-loss leaderboard as two tabs, individual and team, plus a floating menu that
 * switches the ranking between points and percentage lost. setupViewPager adds the two fragments
 * in tab order and the TabLayout mirrors them. A filter tap updates the title texts and passes the
 * same mode to both fragments through the communicator fields, so both tabs always rank the same
 * way. Fragments report back through passDataToActivity, which sets the filter title.
 */
package weightloss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.GlobalVariables;

import utils.BaseActivity;

public class WeightLeaderboardActivity extends BaseActivity implements View.OnClickListener, ActivityCommunicator {
    public TextView tvTitleFilter;
    public FloatingActionMenu fabMenu;
    /**
     * onClick calls this and the team communicator without a null check, so both must be assigned
     * before a filter button is tapped.
     */
    public WLUserFragmentCommunicator wlUserFragmentCommunicator;
    public WLTeamFragmentCommunicator wlTeamFragmentCommunicator;

    private void initViews() {
        tvTitleFilter = findViewById(R.id.tv_title_filter);
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivNotification = findViewById(R.id.ivNotification);
        ivBack.setOnClickListener(this);
        ivNotification.setOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        fabMenu = findViewById(R.id.fabMenu);
        // Touching outside the open menu closes it, which fires the toggle listener below and
        // restores the refine icon.
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setIconAnimated(false);

        final FloatingActionButton fabByPoint = findViewById(R.id.menu_by_point);
        fabByPoint.setOnClickListener(this);
        fabByPoint.setImageDrawable(getResources().getDrawable(R.drawable.fab_icon_points));

        final FloatingActionButton fabByPercentLost = findViewById(R.id.menu_by_percentLost);
        fabByPercentLost.setOnClickListener(this);
        fabByPercentLost.setImageDrawable(getResources().getDrawable(R.drawable.fab_icon_weightloss));

        fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.fab_icon_refine));
        // Swap the menu icon between "refine" and "close" as the menu opens and closes
        fabMenu.setOnMenuToggleListener(opened -> {
            if (opened) {
                fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.fab_icon_close));
            } else {
                fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.fab_icon_refine));
            }
        });
    }

    private void setupViewPager(@NonNull ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the tab order: individual at index 0 and team at
        // index 1.
        adapter.addFragment(new WeightLeaderboardUserFragment(), getString(R.string.individual));
        adapter.addFragment(new WeightLeaderboardTeamFragment(), getString(R.string.team));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Opens MainActivity with menu_position 10 and finishes this screen, so back from
            // there does not return here.
            case R.id.ivNotification:
                Intent intent = new Intent(WeightLeaderboardActivity.this, MainActivity.class);
                intent.putExtra("menu_position", 10);
                startActivity(intent);
                finish();
                break;
            case R.id.menu_by_percentLost:
                // Closes the menu with animation first; the toggle listener then switches the icon
                // back to refine.
                fabMenu.close(true);
                tvTitleFilter.setText(getResources().getString(R.string.weightloss));
                ((TextView) findViewById(R.id.tvSwitchFilterText)).setText(getResources().getString(R.string.weight_reduction));
                // Sends the same mode to both tabs, so switching tabs never shows a stale ranking.
                wlUserFragmentCommunicator.passFilterToUserFragment(GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_PERCENTAGE);
                wlTeamFragmentCommunicator.passFilterToTeamFragment(GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_PERCENTAGE);
                break;
            case R.id.menu_by_point:
                fabMenu.close(true);
                // Wraps the label in parentheses with a trailing space, so a label X is shown as
                // "(X) ".
                tvTitleFilter.setText(String.format("(%s) ", getResources().getString(R.string.label_point)));
                ((TextView) findViewById(R.id.tvSwitchFilterText)).setText(String.format("(%s) ", getResources().getString(R.string.label_points)));
                wlUserFragmentCommunicator.passFilterToUserFragment(GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_POINT);
                wlTeamFragmentCommunicator.passFilterToTeamFragment(GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_POINT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_weight_leaderboard);
        initViews();
    }

    @Override
    public void passDataToActivity(String title) {
        tvTitleFilter.setText(title);
    }

    public FloatingActionMenu getFabMenu() {
        return fabMenu;
    }


    /* ViewPager Adapter ***************************************************************** */

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, which keeps getItem and getPageTitle aligned for every
         * position.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
