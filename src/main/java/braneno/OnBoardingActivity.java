/*
 * Runs the onboarding pager screen. onCreate reads the stored organisation key from the LoginInfo
 * preferences, asks OnBoardingImages for that organisation's image ids and hands them to a pager
 * adapter, then ties the circle indicator to the pager. Page changes show or hide the Get Started
 * button, and pressing it opens MainActivity flagged as coming from login and closes this screen.
 * initViews must bind the views before initListeners and the adapter setup use them.
 */
package braneno;

import activity.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.ArrayList;

import retrofit.CirclePageIndicator;

import utils.BaseActivity;

public class OnBoardingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * This is set in onResume, so it stays null until the activity first resumes, and
     * goToDashboardScreen builds its intent from it.
     */
    public Context mContext;
    public CirclePageIndicator indicator;
    public ViewPager viewPager;
    public Button btnGetStarted;
    public ArrayList<String> listOfOnBoardingMessages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepare_dashboard);

        SharedPreferences pref = getSharedPreferences("LoginInfo", MODE_PRIVATE);

        initViews();

        initListeners();

        FragmentManager fm = getSupportFragmentManager();
        // A missing key falls back to the empty default, which matches no case in
        // OnBoardingImages, so the pager then gets an empty image list.
        String organisationKey = pref.getString("Organisation","");
        ArrayList<Integer> onBoardingImages = new OnBoardingImages(organisationKey).getImageItem();
        MainFragmentPagerAdapter pagerAdapter = new MainFragmentPagerAdapter(fm, onBoardingImages);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);

    }

    private void goToDashboardScreen() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
        // finish removes onboarding from the back stack, so pressing Back on the dashboard does
        // not return here.
        finish();
    }


    private void goToLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void initListeners() {
        btnGetStarted.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager_launcher_screen);
        indicator = findViewById(R.id.page_indicator);
        btnGetStarted = findViewById(R.id.btn_get_started);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_started:
                goToDashboardScreen();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Only the third page (position 2) shows the button, and positions 0 and 1 hide it. Any
        // other position leaves the button as it was, so a fourth page would keep it visible after
        // leaving page 2.
        switch (pos) {
            case 0:
                btnGetStarted.setVisibility(View.GONE);
                break;
            case 1:
                btnGetStarted.setVisibility(View.GONE);
                break;
            case 2:
                btnGetStarted.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = this;
    }
}
