/*
 * Shows a weight-loss challenge dashboard. Today's steps, the notification badge and meal calories
 * come from a dashboard JSON string held by the host activity. Challenge details, the BMI gauge
 * and bar, ideal-weight text and a weekly performance line chart come from REST calls.
 * onCreateView starts a request chain whose results all return through onSuccess, routed by
 * SERVICE_MODE: challenge details, then latest user stats (saved to AppSettings), then dashboard
 * data. Saving a height or logging a weight posts a capture, and its success reloads dashboard
 * data. Buttons are unclickable while the first chain runs and are turned back on by the progress
 * or dashboard result or by any failure.
 */
package dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.anastr.speedviewlib.TubeSpeedometer;
import com.github.anastr.speedviewlib.base.Speedometer;
import com.github.anastr.speedviewlib.components.Indicators.Indicator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvario.ihp.R;

import fragment.LocalNavigationDrawerFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import mealsandactivities.AddMeal;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

import model.UserStatsLatestModel;
import model.WeightlossChallengeModel;
import model.WeightlossDashboardDataModel;
import model.WeightlossPerformanceModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;
import utilities.TransparentOverlay;

import weightloss.HelpingScreenDialogFragment;
import weightloss.MyBounceInterpolator;
import weightloss.WeightLeaderboardActivity;
import weightloss.WeightLogActivity;

import ellanor.AppSettings;
import ellanor.HeightManager;
import ellanor.IHeightManagerObserver;

/**
 * Implements RestCallback so every request started here reports back to onSuccess or onFailure.
 * IHeightManagerObserver supplies onHeightSaved, which reads the height from AppSettings and posts
 * it.
 */
public class WeightLossChallengeFragment extends Fragment implements View.OnClickListener, IHeightManagerObserver, RestCallback {
    /**
     * Receives either the three performance lines or null data with the no-data text, both set in
     * plotLineGraph.
     */
    public LineChart mChart;
    public TextView tvYourWeightGraph, tvWLCTitle, tvTodaySteps, tvWeight, tvWeightLabel;
    public TextView tvDaysLeft, tvRank, tvTotalWeightLossByOrg, tvTotalWeightLossByOrgLabel, tvYourBMIHeight, tvCongrats;
    public TextView tvYourBMIIndicator, tvCalories, tvWtLossByUser, tvLblCalories, tvLblWtLossByUser;
    public TubeSpeedometer speedometer;
    public SegmentedBarView barView;
    public Button btnPerformance, btnLeaderboard, btnHeightManager, btnEditHeightWithoutWeight, btnEditHeight;
    public ImageView ivCategory, ivTitleIcon, ivCalories;
    /**
     * Replaced by a fresh manager on each tap of a height button; onStart dismisses the dialog of
     * whichever manager it holds.
     */
    public HeightManager heightManager;
    public LinearLayout llHeightManager;
    public RelativeLayout rlRank;
    /**
     * isShownGraph is false while the BMI panel shows and true while the performance chart shows.
     * isMealCaptureEnabled comes from checkForMeals and decides whether the meal mini button takes
     * part in animateFAB. isOpen tracks whether the floating menu is expanded.
     */
    public boolean isShownGraph = false, isMealCaptureEnabled, isOpen = false;
    /**
     * True from onCreateView until the next onStart, so that onStart turns the buttons off only
     * for the chain that onCreateView starts.
     */
    public boolean isChainStarting;
    public TextView tvNotificationCount;
    public WeightlossChallengeModel weightlossChallengeModel;
    public LinearLayout llBMIIndicator, llBMIAnalysis, llPerformanceAnalysis, llMealFab, llWeightFab;
    /**
     * Last calories value read from meal_stats; it keeps its previous value when a later dashboard
     * string lacks that object.
     */
    public int calories;
    /**
     * Set in onAttach and used for strings, animations and AppSettings; it is null before attach.
     */
    public Context mContext;
    /**
     * The host activity itself, cast in onAttach.
     */
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks navigationCallback;
    public FloatingActionButton fab;
    /**
     * Loaded once in initViews and reused on every open and close of the floating menu.
     */
    public Animation rotateForward, rotateBackward, fabOpen, fabClose;
    /**
     * Visible only while the floating menu is open.
     */
    public TransparentOverlay transparentOverlay;
    /**
     * Dashboard JSON string taken from MainActivity in onCreateView. It feeds steps, the badge
     * count and meal stats, while the REST results fill the rest of the screen.
     */
    public String jsonResponse;

    /**
     * The arguments bundle is empty, and nothing in this class reads it back.
     */
    public static WeightLossChallengeFragment newInstance() {
        WeightLossChallengeFragment fragment = new WeightLossChallengeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles the floating menu. The main button plays a rotate animation, and the mini buttons
     * play the open or close animation with their clickability matched to it. The overlay shows
     * only while the menu is open. The meal mini button is touched only when meal capture is
     * enabled.
     */
    private void animateFAB() {

        if (isOpen) {

            fab.startAnimation(rotateBackward);
            llWeightFab.startAnimation(fabClose);
            // Clickability is set by hand because a view animated out with a view animation stays
            // in the layout and would still take taps.
            llWeightFab.setClickable(false);
            if (isMealCaptureEnabled) {
                llMealFab.startAnimation(fabClose);
                llMealFab.setClickable(false);
            }

            isOpen = false;
            transparentOverlay.setVisibility(View.GONE);
        } else {

            fab.startAnimation(rotateForward);
            llWeightFab.startAnimation(fabOpen);
            llWeightFab.setClickable(true);
            if (isMealCaptureEnabled) {
                llMealFab.startAnimation(fabOpen);
                llMealFab.setClickable(true);
            }

            isOpen = true;
            transparentOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException if the host activity does not implement the drawer callbacks,
        // so the fragment can only live in such an activity.
        navigationCallback = (LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only the notification menu
        // remains.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.notification_menu, menu);

        MenuItem item = menu.findItem(R.id.menuItemNotification);
        View view = item.getActionView();
        // The badge view exists only after this runs, which is why updateNotificationBadgeCount
        // checks it for null.
        tvNotificationCount = view.findViewById(R.id.tvNotiCount);
        // An item with an action view gets its taps on that view instead of through
        // onOptionsItemSelected, so the listener forwards them there.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeightLossChallengeFragment.this.onOptionsItemSelected(menu.findItem(R.id.menuItemNotification));
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weight_loss_challenge, container, false);
        // Casts the activity to MainActivity; any other host throws ClassCastException here.
        CenteredTitleToolbar mToolbar = ((MainActivity) getActivity()).getToolbar();
        mToolbar.setTitle(R.string.dashboard_caps);
        AppUtility.formatToolbar(mToolbar, mContext, 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);

        initViews(view);
        initSpeedometer();
        // The BMI bar starts at 0 until dashboard data arrives with a BMI.
        initSegmentedBarView(0.0f);

        // Uses MainActivity's static toolbar and drawer layout, so the navigation icon opens the
        // drawer from the start side.
        MainActivity.mToolbar.setNavigationOnClickListener(view12 -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));

        // A manager is made now so that onStart can check its dialog; the height buttons later
        // replace it.
        heightManager = new HeightManager(getActivity(), this);
        jsonResponse = ((MainActivity) getActivity()).getDashboardResponse();
        // Set here and read by onStart, which runs after this method returns.
        isChainStarting = true;
        // The request chain starts only if the dashboard string parses with badge_counter and
        // step_points.total_steps present.
        updateStepsAndNotificationCount(jsonResponse);

        return view;
    }

    /**
     * Binds views and listeners and loads the four FAB animations. It must run before
     * initSpeedometer and initSegmentedBarView, which use the bound views.
     */
    private void initViews(@NonNull View view) {
        mChart = view.findViewById(R.id.chart1);
        mChart.setNoDataText(getString(R.string.message_data_unavailable));
        tvYourWeightGraph = view.findViewById(R.id.tvYourWeightGraph);
        tvWLCTitle = view.findViewById(R.id.tvWLCTitle);
        tvTodaySteps = view.findViewById(R.id.tvTodaySteps);
        ivCategory = view.findViewById(R.id.ivCategory);
        ivTitleIcon = view.findViewById(R.id.ivTitleIcon);
        tvDaysLeft = view.findViewById(R.id.tvDaysLeft);
        tvRank = view.findViewById(R.id.tvRank);
        tvTotalWeightLossByOrg = view.findViewById(R.id.tvTotalWeightLossByOrg);
        tvTotalWeightLossByOrgLabel = view.findViewById(R.id.tvTotalWeightLossByOrgLabel);
        tvWeight = view.findViewById(R.id.tvWeight);
        tvWeightLabel = view.findViewById(R.id.tvWeightLabel);
        tvYourBMIHeight = view.findViewById(R.id.tvYourBMIHeight);
        tvYourBMIIndicator = view.findViewById(R.id.tvYourBMIIndicator);
        tvCongrats = view.findViewById(R.id.tvCongrats);
        speedometer = view.findViewById(R.id.speedometer);
        barView = view.findViewById(R.id.bar_view);
        btnPerformance = view.findViewById(R.id.btnPerformance);
        btnLeaderboard = view.findViewById(R.id.btnLeaderboard);
        btnPerformance.setOnClickListener(this);
        btnLeaderboard.setOnClickListener(this);
        btnHeightManager = view.findViewById(R.id.btnHeightManager);
        btnHeightManager.setOnClickListener(this);
        llHeightManager = view.findViewById(R.id.llHeightManager);
        llBMIIndicator = view.findViewById(R.id.llBMIIndicator);
        llBMIAnalysis = view.findViewById(R.id.llBMIAnalysis);
        llPerformanceAnalysis = view.findViewById(R.id.llPerformanceAnalysis);
        rlRank = view.findViewById(R.id.rlRank);
        rlRank.setOnClickListener(this);
        btnEditHeight = view.findViewById(R.id.btnEditHeight);
        btnEditHeightWithoutWeight = view.findViewById(R.id.btnEditHeightWithoutWeight);
        btnEditHeight.setOnClickListener(this);
        btnEditHeightWithoutWeight.setOnClickListener(this);
        btnPerformance.setText(R.string.view_performance);
        llMealFab = view.findViewById(R.id.ll_meal_fab);
        llWeightFab = view.findViewById(R.id.ll_weight_fab);
        fab = view.findViewById(R.id.fab);
        tvCalories = view.findViewById(R.id.tv_calories);
        tvLblCalories = view.findViewById(R.id.tv_lbl_calories);
        ivCalories = view.findViewById(R.id.iv_wt_loss_calories);
        tvWtLossByUser = view.findViewById(R.id.tv_weight_loss_by_user);
        tvLblWtLossByUser = view.findViewById(R.id.tv_lbl_wt_loss_by_user);
        fab.setOnClickListener(this);
        llWeightFab.setOnClickListener(this);
        llMealFab.setOnClickListener(this);
        transparentOverlay = view.findViewById(R.id.transparent);

        rotateForward = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(mContext, R.anim.rotate_backward);
        fabOpen = AnimationUtils.loadAnimation(mContext, R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(mContext, R.anim.fab_close);
        // Raises views in call order, so fab, raised last, sits above the two mini buttons when
        // they share a parent.
        llWeightFab.bringToFront();
        llMealFab.bringToFront();
        fab.bringToFront();
    }

    /**
     * Rebuilds the four BMI bands on each call and points the bar at bmiValue; a value of 0 marks
     * that no BMI is known yet.
     */
    private void initSegmentedBarView(float bmiValue) {
        List<Segment> segments = new ArrayList<>();
        segments.add(new Segment(0.0f, 18.5f, "", Color.parseColor("#4FBFC1")));
        segments.add(new Segment(18.5f, 24.9f, "", Color.parseColor("#FCD648")));
        segments.add(new Segment(25.0f, 29.9f, "", Color.parseColor("#F0793F")));
        segments.add(new Segment(30.0f, 100.0f, "", Color.RED));
        barView.setSegments(segments);
        barView.setValue(bmiValue);
    }

    /**
     * Sets a half-circle gauge from 6 to 100 with all its text transparent and no indicator, so
     * the value shows only through the tube's fill. The dashboard result later moves it to the
     * user's weight over 2000 ms.
     */
    private void initSpeedometer() {
        speedometer.setStartEndDegree(0, 180);
        speedometer.setMinSpeed(6);
        speedometer.setMaxSpeed(100);
        speedometer.setUnitSpeedInterval(20);
        speedometer.setUnitTextColor(Color.TRANSPARENT);
        speedometer.setTextColor(Color.TRANSPARENT);
        speedometer.setSpeedTextColor(Color.TRANSPARENT);
        speedometer.setIndicator(Indicator.Indicators.NoIndicator);
        speedometer.setSpeedometerMode(Speedometer.Mode.TOP);
        speedometer.speedTo(0.0f, 2000);
        speedometer.setWithTremble(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any height dialog left open is closed when the fragment starts again.
        if (heightManager.getDialog() != null && heightManager.getDialog().isShowing())
            heightManager.getDialog().dismiss();
        // Buttons stay unclickable until a request in the chain succeeds or fails. onSuccess for
        // the progress or dashboard result, or onFailure, turns them back on, so taps cannot start
        // requests that overlap. A later start, back from the leaderboard, runs no request, so it
        // leaves them as they are.
        if (isChainStarting)
            enableDisableButtonClick(false);
        isChainStarting = false;
    }

    @Override
    public void onClick(@NonNull View view) {

        switch (view.getId()) {
            // Opens the drawer held statically by MainActivity.
            case R.id.panel: {
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
            break;
            case R.id.right_panel_image:
                // Passes the same arguments as the notification menu item in
                // onOptionsItemSelected.
                navigationCallback.onNavigationDrawerItemSelected(10, -1, "");
                break;
            case R.id.btnPerformance: {
                // isShownGraph holds the panel that was showing before this tap. From the BMI
                // panel it switches to the performance chart and loads progress. From the chart it
                // switches back and reruns the whole challenge, stats and dashboard chain.
                if (!isShownGraph) {
                    btnPerformance.setBackgroundResource(R.drawable.view_performance_bg);
                    btnPerformance.setText(R.string.view_bmi);
                    llBMIAnalysis.setVisibility(View.GONE);
                    llPerformanceAnalysis.setVisibility(View.VISIBLE);
                    callWeightLossProgressAPI();
                } else {
                    btnPerformance.setBackgroundResource(R.drawable.view_performance_bg);
                    btnPerformance.setText(R.string.view_performance);
                    llBMIAnalysis.setVisibility(View.VISIBLE);
                    llPerformanceAnalysis.setVisibility(View.GONE);
                    callWeightLossChallengeAPI();
                }

                // Flipped at once rather than when a response arrives, so the panel and label
                // follow taps even if the request fails.
                isShownGraph = !isShownGraph;

            }
            break;

            case R.id.btnLeaderboard: {
                startActivity(new Intent(getActivity(), WeightLeaderboardActivity.class));
            }
            break;

            case R.id.btnHeightManager: {
                // A new manager on each tap, so the field points at the latest dialog for onStart
                // to dismiss.
                heightManager = new HeightManager(getActivity(), this);
                heightManager.initializeHeight();
            }
            break;

            case R.id.rlRank: {
                startActivity(new Intent(getActivity(), WeightLeaderboardActivity.class));
            }
            break;
            case R.id.btnEditHeight: {
                heightManager = new HeightManager(getActivity(), this);
                heightManager.initializeHeight();
            }
            break;
            case R.id.btnEditHeightWithoutWeight: {
                heightManager = new HeightManager(getActivity(), this);
                heightManager.initializeHeight();
            }
            break;
            case R.id.fab: {
                animateFAB();
            }
            break;
            case R.id.ll_meal_fab: {
                // Closes the menu before the meal screen opens.
                animateFAB();
                startActivity(new Intent(getActivity(), AddMeal.class));
            }
            break;
            case R.id.ll_weight_fab: {
                animateFAB();
                // A stored height of 0 means none is known, so the height prompt comes first;
                // otherwise the weight log opens.
                if (getActivity() != null && AppSettings.getHeight(getActivity()) != 0) {
                    Intent intent = new Intent(getActivity(), WeightLogActivity.class);
                    startActivity(intent);
                } else {
                    // This local manager does not replace the field, so onStart checks the field's
                    // earlier dialog rather than this one.
                    HeightManager heightManager = new HeightManager(getActivity(), this);
                    heightManager.initializeHeight();
                }
            }
            break;
        }
    }

    /**
     * Shows the challenge name, days left and the organisation's total change. Negative totals are
     * shown as a loss with the sign dropped, and zero or positive ones as a gain. The ##.# pattern
     * drops a zero fraction, so -4.0 shows "4 kg " with the lost label and 1.5 shows "1.5 kg "
     * with the gained label.
     */
    private void setDashboardDetailsData(@NonNull WeightlossChallengeModel weightlossChallengeModel) {
        // Days are shown unsigned here. When the dashboard result arrives later in the chain, it
        // replaces this text with the over message if days left is negative.
        tvDaysLeft.setText(String.format(Locale.ENGLISH, "%d %s ", Math.abs(weightlossChallengeModel.getDaysLeft()),mContext.getResources().getString(R.string.days_to_go)));
        tvWLCTitle.setText(weightlossChallengeModel.getName());
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat twoDForm = new DecimalFormat("##.#", dfs);
        twoDForm.setMaximumFractionDigits(1);

        if (weightlossChallengeModel.getTotalLostWeight() < 0.0f) {
            tvTotalWeightLossByOrg.setText(String.format("%s %s ", twoDForm.format(Math.abs(weightlossChallengeModel.getTotalLostWeight())), mContext.getResources().getString(R.string.label_kg)));
            tvTotalWeightLossByOrgLabel.setText(R.string.label_weight_lost_by_org);
        } else {
            tvTotalWeightLossByOrg.setText(String.format("%s %s ", twoDForm.format(weightlossChallengeModel.getTotalLostWeight()), mContext.getResources().getString(R.string.label_kg)));
            tvTotalWeightLossByOrgLabel.setText(R.string.label_weight_gain_by_org);
        }
    }

    /**
     * Builds three lines against week labels taken from the users list: the user's percentage
     * lost, the first team's average and the first org's average. Only users is null-checked;
     * teams and org must each hold at least one group with a progress list. Each value is rounded
     * to one decimal through a string, so 2.46 becomes "2.5" and then 2.5f.
     */
    private void plotLineGraph(@NonNull WeightlossPerformanceModel weightlossPerformance) {
        ArrayList<String> xVals = new ArrayList<>();
        if (weightlossPerformance.getUsers() != null) {
            for (int i = 0; i < weightlossPerformance.getUsers().size(); i++) xVals.add(i, weightlossPerformance.getUsers().get(i).getWeek());
        }

        ArrayList<Entry> userEntries = new ArrayList<>();
        float userSum = 0;
        if (weightlossPerformance.getUsers() != null) {
            for (int i = 0; i < weightlossPerformance.getUsers().size(); i++) {
                double percentageLoss = weightlossPerformance.getUsers().get(i).getPercentageLost();
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
                DecimalFormat decimalFormat = new DecimalFormat("0.0", dfs);
                // English symbols keep '.' in the formatted string, so Float.parseFloat reads it
                // on any device locale.
                double value = Float.parseFloat(decimalFormat.format(percentageLoss));
                userEntries.add(new Entry((float) value, i));
                // These sums only serve to find a chart with no data.
                userSum = userSum + (float) value;
            }
        }

        ArrayList<Entry> teamEntries = new ArrayList<>();
        float teamSum = 0;
        for (int i = 0; i < weightlossPerformance.getTeams().get(0).getProgress().size(); i++) {
            double avgPercLost = weightlossPerformance.getTeams().get(0).getProgress().get(i).getAvgPercentageLost();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat("0.0", dfs);
            double value = Float.parseFloat(decimalFormat.format(avgPercLost));
            teamEntries.add(new Entry((float) value, i));
            teamSum = teamSum + (float) value;
        }

        ArrayList<Entry> orgEntries = new ArrayList<>();
        float orgSum = 0;
        for (int i = 0; i < weightlossPerformance.getOrg().get(0).getProgress().size(); i++) {
            double avgPercLost = weightlossPerformance.getOrg().get(0).getProgress().get(i).getAvgPercentageLost();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat("0.0", dfs);
            double value = Float.parseFloat(decimalFormat.format(avgPercLost));
            orgEntries.add(new Entry((float) value, i));
            orgSum = orgSum + (float) value;
        }

        if (userSum == 0 && teamSum == 0 && orgSum == 0) {
            // Clearing the data and notifying makes the chart fall back to its no-data text
            // instead of drawing flat lines.
            mChart.setData(null);
            mChart.setNoDataText(mContext.getString(R.string.message_data_unavailable));
            mChart.notifyDataSetChanged();
            return;
        }
        LineDataSet userDataSet, teamDataSet, orgDataSet;
        userDataSet = new LineDataSet(userEntries, mContext.getString(R.string.label_your_performance));
        userDataSet.setColor(Color.YELLOW);
        userDataSet.setLineWidth(5f);
        userDataSet.setHighlightLineWidth(0f);
        userDataSet.setHighLightColor(Color.TRANSPARENT);
        userDataSet.setDrawCircles(false);
        userDataSet.setDrawValues(false);


        // The team and org legend labels join the group name straight to the string resource, with
        // no space added.
        teamDataSet = new LineDataSet(teamEntries, weightlossPerformance.getTeams().get(0).getName() + mContext.getString(R.string.label_clients_performance));
        teamDataSet.setColor(Color.WHITE);
        teamDataSet.setLineWidth(5f);
        teamDataSet.setHighlightLineWidth(0f);
        teamDataSet.setHighLightColor(Color.TRANSPARENT);
        teamDataSet.setDrawCircles(false);
        teamDataSet.setDrawValues(false);


        orgDataSet = new LineDataSet(orgEntries, weightlossPerformance.getOrg().get(0).getName() + mContext.getString(R.string.label_clients_performance));
        orgDataSet.setColor(Color.RED);
        orgDataSet.setLineWidth(5f);
        orgDataSet.setHighlightLineWidth(0f);
        orgDataSet.setHighLightColor(Color.TRANSPARENT);
        orgDataSet.setDrawCircles(false);
        orgDataSet.setDrawValues(false);


        //for multiple entry(line)
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(userDataSet);
        dataSets.add(teamDataSet);
        dataSets.add(orgDataSet);

        // The x labels come from the users list only; team and org points reuse indices 0, 1, 2
        // and so on against those labels.
        LineData data = new LineData(xVals, dataSets);
        customiseLineGraph(data);
    }

    /**
     * Styles the chart and attaches the data. setData comes before animateY so the animation has
     * data to run on.
     */
    private void customiseLineGraph(LineData data) {

        mChart.setBackgroundColor(Color.parseColor("#00B9DD"));
        mChart.setGridBackgroundColor(Color.parseColor("#00B9DD"));
        mChart.setDrawBorders(false);
        mChart.setPinchZoom(true);
        mChart.setData(data);
        mChart.animateY(2000);
        mChart.setDescription("");
        // The legend is turned off here and turned on again further down; the later call holds, so
        // the legend shows below the chart, left-aligned.
        mChart.getLegend().setEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // setLabelsToSkip(1) below overrides this 0, so every second x label is drawn.
        xAxis.setLabelsToSkip(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setLabelsToSkip(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setEnabled(true);
        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.WHITE);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
    }

    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE mode) {
        switch (mode) {
            case WEIGHTLOSS_CHALLENGE: {
                // Challenge details are kept in a field.
                weightlossChallengeModel = (WeightlossChallengeModel) response.body();
                if (weightlossChallengeModel != null) {
                    setDashboardDetailsData(weightlossChallengeModel);
                    // The icon path is joined to the app's image base URL; on a load error the
                    // default icon is shown.
                    Glide.with(MyApplication.getInstance()).load(MyApplication.getInstance().getImgBaseUrl() + weightlossChallengeModel.getIcon()).apply(new RequestOptions().error(R.drawable.icon)).into(ivTitleIcon);
                }
                // Called even when the body is null, so the chain still goes on to user stats and
                // the dashboard.
                callUserStatsLatestAPI();
            }
            break;

            case WEIGHTLOSS_CHALLENGE_PROGRESS: {

                WeightlossPerformanceModel weightlossPerformance = (WeightlossPerformanceModel) response.body();
                plotLineGraph(weightlossPerformance);
                // The weight shown comes from AppSettings, saved by the user stats result, not
                // from this response; %.1f turns 72 into "72.0".
                tvYourWeightGraph.setText(String.format(Locale.ENGLISH, "%s %.1f %s ", mContext.getString(R.string.label_your_weight), AppSettings.getLastWeight(getActivity()), mContext.getResources().getString(R.string.label_kg)));
                enableDisableButtonClick(true);
            }
            break;
            case WEIGHTLOSS_CHALLENGE_DASHBOARD: {

                WeightlossDashboardDataModel generalDashboardModel = (WeightlossDashboardDataModel) response.body();
                if (generalDashboardModel != null) {
                    // Fills the organisation total again and the ideal-range text, using the
                    // weight that the user stats result stored in AppSettings.
                    setIdealWeightRange(generalDashboardModel);

                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
                    DecimalFormat twoDForm = new DecimalFormat("##.#", dfs);
                    twoDForm.setMaximumFractionDigits(1);
                    // A null total leaves the last text in place. Here a negative value means
                    // weight was gained, so -2.0 shows "2 kg" with the gained title, while 3.5
                    // shows "3.5 kg" as lost.
                    if (generalDashboardModel.getTotalWeightLossByUser() != null) {
                        String title = mContext.getString(R.string.weight_lost_till_date);
                        Float totalWeightLoss = generalDashboardModel.getTotalWeightLossByUser();
                        if (totalWeightLoss < 0.0f) {
                            totalWeightLoss = Math.abs(totalWeightLoss);
                            title = mContext.getString(R.string.weight_gained_till_date);
                        }
                        tvWtLossByUser.setText(String.format("%s %s", twoDForm.format(totalWeightLoss), mContext.getString(R.string.label_kg)));
                        tvLblWtLossByUser.setText(title);
                    }
                    // Rank goes through the one-decimal format, so a rank of 3 shows "3".
                    tvRank.setText(twoDForm.format(generalDashboardModel.getRank()));
                    if (generalDashboardModel.getDaysLeft() < 0) {
                        tvDaysLeft.setText(R.string.challenge_over);
                    } else {
                        tvDaysLeft.setText(String.format(Locale.ENGLISH, "%d %s ", Math.abs(generalDashboardModel.getDaysLeft()),mContext.getResources().getString(R.string.days_to_go)));
                    }
                    // The full BMI view needs both a weight and a BMI. A zero in either falls
                    // through to the height checks.
                    if (generalDashboardModel.getWeight() != 0.0f && generalDashboardModel.getBmi() != 0.0f) {

                        // The gauge moves to the weight, not the BMI, over 2000 ms.
                        speedometer.speedTo(generalDashboardModel.getWeight(), 2000);
                        try {
                            // Rounds the BMI to one decimal for the bar. 23.46 formats to "23.5",
                            // NumberFormat parses it back, and Float.parseFloat of its string
                            // gives 23.5f. A whole value such as "24" parses as a Long and still
                            // becomes 24.0f. A ParseException is only logged, and the bar keeps
                            // its last value.
                            initSegmentedBarView(Float.parseFloat(String.valueOf(NumberFormat.getNumberInstance(Locale.US).parse(twoDForm.format(generalDashboardModel.getBmi())))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tvYourBMIIndicator.setText(String.format("%s %s", mContext.getString(R.string.label_your_bmi), twoDForm.format(generalDashboardModel.getBmi())));
                        btnEditHeight.setVisibility(View.VISIBLE);
                        tvYourBMIIndicator.setVisibility(View.VISIBLE);
                        tvWeight.setText(String.format("%s %s", twoDForm.format(generalDashboardModel.getWeight()), mContext.getResources().getString(R.string.label_kg)));
                        btnHeightManager.setVisibility(View.GONE);
                        llBMIIndicator.setVisibility(View.VISIBLE);
                        tvCongrats.setVisibility(View.VISIBLE);
                        tvYourBMIHeight.setVisibility(View.GONE);
                        Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        myAnim.setInterpolator(interpolator);

                        // The bands are checked separately against the raw BMI; one above 29.9
                        // matches the obese branch.
                        if (generalDashboardModel.getBmi() < 18.5f) {
                            tvCongrats.setText(R.string.message_under_weight);
                            ivCategory.startAnimation(myAnim);
                            ivCategory.setBackgroundResource(R.drawable.ic_underweight);
                        }
                        if (generalDashboardModel.getBmi() >= 18.5f && generalDashboardModel.getBmi() < 25.0f) {
                            tvCongrats.setText(R.string.message_healthy_weight);
                            ivCategory.setBackgroundResource(R.drawable.ic_healthy);
                            ivCategory.startAnimation(myAnim);
                        }
                        if (generalDashboardModel.getBmi() >= 25.0f && generalDashboardModel.getBmi() <= 29.9f) {
                            tvCongrats.setText(R.string.messahe_over_weight);
                            ivCategory.setBackgroundResource(R.drawable.ic_overweight);
                            ivCategory.startAnimation(myAnim);
                        }
                        if (generalDashboardModel.getBmi() > 29.9f) {
                            tvCongrats.setText(R.string.message_obese_weight);
                            ivCategory.setBackgroundResource(R.drawable.ic_obese);
                            ivCategory.startAnimation(myAnim);
                        }
                        btnEditHeightWithoutWeight.setVisibility(View.GONE);
                    } else if (generalDashboardModel.getHeight() == 0.0f) {
                        llHeightManager.setVisibility(View.VISIBLE);
                        btnHeightManager.setVisibility(View.VISIBLE);
                        llBMIIndicator.setVisibility(View.GONE);
                        tvYourBMIHeight.setVisibility(View.GONE);
                        tvWeightLabel.setText(R.string.enter_hieght_to_get_bmi);
                    } else {
                        llHeightManager.setVisibility(View.VISIBLE);
                        tvYourBMIHeight.setVisibility(View.VISIBLE);
                        tvYourBMIHeight.setText(R.string.bmi_after_logging_weight);
                        tvCongrats.setVisibility(View.GONE);
                        btnHeightManager.setVisibility(View.GONE);
                        llBMIIndicator.setVisibility(View.VISIBLE);
                        initSegmentedBarView(0.0f);
                    }

                    // The help screen is added only while both the stored flag and
                    // HelpingScreenDialogFragment.shown are false, and the stored flag is set
                    // right after. commitAllowingStateLoss avoids the exception that commit throws
                    // once the state has been saved.
                    if (!AppSettings.getIsHelpShown(mContext) && !HelpingScreenDialogFragment.shown && mContext != null && isAdded()) {
                        HelpingScreenDialogFragment helpingScreenDialogFragment = new HelpingScreenDialogFragment();
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(helpingScreenDialogFragment, "HelpingScreen");
                        ft.commitAllowingStateLoss();
                        AppSettings.setIsHelpShown(getActivity(), true);
                    }
                }
                // Runs even with a null body, so the buttons come back after this response
                // whatever it holds.
                enableDisableButtonClick(true);
            }
            break;

            case USERSTATS_LATEST: {
                UserStatsLatestModel userStatsLatestModel = (UserStatsLatestModel) response.body();
                // Height and weight arrive as strings. Missing ones store 0, which the weight
                // button, onHeightSaved and setIdealWeightRange treat as unknown. A string that is
                // not a number throws NumberFormatException here, before the dashboard request is
                // sent.
                if (userStatsLatestModel != null && userStatsLatestModel.getHeight() != null) {
                    float height = Float.parseFloat(userStatsLatestModel.getHeight());
                    AppSettings.setHeight(getActivity(), height);
                } else {
                    AppSettings.setHeight(getActivity(), 0);
                }
                if (userStatsLatestModel != null && userStatsLatestModel.getWeight() != null) {
                    float weight = Float.parseFloat(userStatsLatestModel.getWeight());
                    AppSettings.setLastWeight(getActivity(), weight);
                } else {
                    AppSettings.setLastWeight(getActivity(), 0);
                }

                callWeightLossDashboardDataAPI();
            }
            break;

            case WEIGHTLOSS_CHALLENGE_CAPTURE: {
                // After a height or weight capture only the dashboard is reloaded; challenge
                // details and AppSettings stay as they are.
                callWeightLossDashboardDataAPI();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {

        // A failed request in any mode turns the buttons back on so the screen is not left locked.
        // The chain stops at the failed step, since no next request is started here.
        enableDisableButtonClick(true);
    }

    @Override
    public void onHeightSaved() {
        if (AppSettings.getHeight(getActivity()) != 0) {
            String message = getString(R.string.thanks_for_updating_height);
            MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_blue_dark, getString(R.string.label_message), message);
        }
        callWeightlossCaptureAPI();
    }

    /**
     * Also sets the organisation total with the same sign rule as setDashboardDetailsData. The
     * ideal range list must hold the minimum at index 0 and the maximum at index 1.
     */
    private void setIdealWeightRange(WeightlossDashboardDataModel weightlossDashboardModel) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat twoDForm = new DecimalFormat("##.#", dfs);
        twoDForm.setMaximumFractionDigits(1);
        if (weightlossDashboardModel.getTotalLostWeight() < 0.0f) {
            tvTotalWeightLossByOrg.setText(String.format("%s %s ", twoDForm.format(Math.abs(weightlossDashboardModel.getTotalLostWeight())), mContext.getResources().getString(R.string.label_kg)));
            tvTotalWeightLossByOrgLabel.setText(R.string.label_weight_lost_by_org);
        } else {
            tvTotalWeightLossByOrg.setText(String.format("%s %s ", twoDForm.format(weightlossDashboardModel.getTotalLostWeight()), mContext.getResources().getString(R.string.label_kg)));
            tvTotalWeightLossByOrgLabel.setText(R.string.label_weight_gain_by_org);
        }

        double minWeight = weightlossDashboardModel.getIdealWeightRange().get(0);
        double maxWeight = weightlossDashboardModel.getIdealWeightRange().get(1);
        // Compares the weight stored by the user stats result with the range, and anything below 1
        // counts as no weight logged. With a range of 60 to 75, a weight of 80 shows "5" above,
        // 57.5 shows "2.5" below, and 68 counts as ideal.
        double myWeight = AppSettings.getLastWeight(mContext);
        if (myWeight < 1) {
            tvWeightLabel.setText(R.string.log_weight_to_get_bmi);
            btnEditHeight.setVisibility(View.VISIBLE);
        } else if (myWeight < minWeight) {
            tvWeight.setText(twoDForm.format(myWeight) + mContext.getResources().getString(R.string.label_kg));
            tvWeight.setTextColor(Color.parseColor("#E0F96A"));
            tvWeightLabel.setText(String.format("%s %s %s", mContext.getString(R.string.label_your_weight_is), twoDForm.format(minWeight - myWeight), mContext.getString(R.string.below_ideal_range)));
        } else if (myWeight > maxWeight) {
            tvWeight.setText(twoDForm.format(myWeight) + mContext.getResources().getString(R.string.label_kg));
            tvWeight.setTextColor(Color.parseColor("#F05046"));
            tvWeightLabel.setText(String.format("%s %s %s", mContext.getString(R.string.label_your_weight_is), twoDForm.format(myWeight - maxWeight), mContext.getString(R.string.above_ideal_range)));
        } else if (myWeight >= minWeight && myWeight <= maxWeight) {
            tvWeight.setText(twoDForm.format(myWeight) + mContext.getResources().getString(R.string.label_kg));
            tvWeight.setTextColor(Color.parseColor("#00FF7F"));
            tvWeightLabel.setText(R.string.message_weight_ideal);
        }
    }

    /**
     * The meal section depends on whether the dashboard JSON has a "meal_stats" object. Its
     * calories default to 0 when absent; a null or non-object value hides the section.
     */
    private void checkForMeals(String dashboard) {
        try {
            JSONObject jsonObject = new JSONObject(dashboard);
            if (jsonObject.optJSONObject("meal_stats") != null) {
                isMealCaptureEnabled = true;
                JSONObject mealJson = jsonObject.optJSONObject("meal_stats");
                calories = mealJson.optInt("calories");
                // Calories are written only here. When meal_stats is absent, tvCalories keeps its
                // older text, but the section is then hidden.
                tvCalories.setText(String.format("%s %s", String.valueOf(calories), mContext.getString(R.string.kilo_calories)));
            } else {
                isMealCaptureEnabled = false;
            }

            shouldHideCalorieSection(!isMealCaptureEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the calorie value, its label and its icon together.
     */
    private void shouldHideCalorieSection(boolean shouldHide) {
        if (shouldHide) {
            tvCalories.setVisibility(View.GONE);
            tvLblCalories.setVisibility(View.GONE);
            ivCalories.setVisibility(View.GONE);
        } else {
            tvCalories.setVisibility(View.VISIBLE);
            tvLblCalories.setVisibility(View.VISIBLE);
            ivCalories.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles only these five views; btnHeightManager, btnEditHeightWithoutWeight and the mini
     * buttons keep their own state.
     */
    private void enableDisableButtonClick(boolean enable) {
        btnPerformance.setClickable(enable);
        btnLeaderboard.setClickable(enable);
        rlRank.setClickable(enable);
        btnEditHeight.setClickable(enable);
        fab.setClickable(enable);
    }

    /**
     * Starts the chain; its result leads to the user stats request and then to the dashboard
     * request.
     */
    private void callWeightLossChallengeAPI() {
        String authToken = MyApplication.getInstance().getAuthToken();
        RestService.getInstance(getActivity()).getWeightlossChallengeData(authToken, new MyCallback<WeightlossChallengeModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE));
    }


    private void callUserStatsLatestAPI() {
        String authToken = MyApplication.getInstance().getAuthToken();
        RestService.getInstance(getActivity()).getUserStatsLatest(authToken, new MyCallback<UserStatsLatestModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.USERSTATS_LATEST));
    }

    /**
     * The result goes to the progress case, which draws the chart and turns the buttons back on.
     */
    private void callWeightLossProgressAPI() {
        String authToken = MyApplication.getInstance().getAuthToken();
        RestService.getInstance(getActivity()).getWeightlossProgressData(authToken, new MyCallback<WeightlossPerformanceModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE_PROGRESS));
    }

    private void callWeightLossDashboardDataAPI() {
        String authToken = MyApplication.getInstance().getAuthToken();
        RestService.getInstance(getActivity()).getWeightlossDashboardData(authToken, new MyCallback<WeightlossDashboardDataModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE_DASHBOARD));
    }

    /**
     * Posts the stored height and weight, and the result reloads dashboard data. Height goes out
     * through String.valueOf, so 172.5 is sent as "172.5". Weight has at most one decimal, so 80.0
     * is sent as "80".
     */
    private void callWeightlossCaptureAPI() {
        double curWeight = AppSettings.getLastWeight(getActivity());
        // English symbols keep '.' as the decimal separator whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
        decimalFormat.setMaximumFractionDigits(1);
        HashMap<String, String> data = new HashMap<>();
        data.put("height", String.valueOf(AppSettings.getHeight(getActivity())));
        data.put("weight", decimalFormat.format(curWeight));
        RestService.getInstance(getActivity()).postCaptureWeightHeight(MyApplication.getInstance().getAuthToken(), data, new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE_CAPTURE));
    }

    /**
     * Waits 2500 ms on the calling thread's looper, then shows a positive count or hides the badge
     * view for zero or below. If the menu has not set tvNotificationCount by then, nothing
     * happens.
     */
    public void updateNotificationBadgeCount(int notiCount) {
        new Handler().postDelayed(
                () -> {
                    if (tvNotificationCount != null) {
                        if (notiCount > 0) {
                            tvNotificationCount.setVisibility(View.VISIBLE);
                            tvNotificationCount.setText(String.valueOf(notiCount));
                        } else {
                            tvNotificationCount.setVisibility(View.GONE);
                        }
                    }
                }, 2500);
    }

    /**
     * Reads the dashboard string in order: meal stats, then badge_counter, then
     * step_points.total_steps, and only then starts the challenge request. getInt and
     * getJSONObject throw when a key is missing, so such a string skips the later steps and the
     * request, and the chain does not start.
     */
    private void updateStepsAndNotificationCount(String dashboard) {
        try {
            JSONObject jsonObject = new JSONObject(dashboard);
            // checkForMeals parses the same string again and catches its own errors, so the meal
            // display does not depend on the keys read below.
            checkForMeals(dashboard);

            int badgeCounter = jsonObject.getInt("badge_counter");
            updateNotificationBadgeCount(badgeCounter);
            if (badgeCounter > 0) {
                // Sets the launcher icon badge as well as the in-app count; zero or below clears
                // it.
                ShortcutBadger.applyCount(getActivity(), badgeCounter);
            } else {
                ShortcutBadger.removeCount(getActivity());
            }

            JSONObject stepPoints = jsonObject.getJSONObject("step_points");
            int steps = stepPoints.getInt("total_steps");
            tvTodaySteps.setText(String.valueOf(steps));
            callWeightLossChallengeAPI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notification item is handled here; the super call still runs for every item.
        if (item.getItemId() == R.id.menuItemNotification) {
            navigationCallback.onNavigationDrawerItemSelected(10, -1, "");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // weightDetected is a static flag shared with WeightLogActivity. It is cleared right after
        // the capture is posted, so a detection is not sent again on the next resume.
        if (WeightLogActivity.weightDetected) {
            callWeightlossCaptureAPI();
            WeightLogActivity.weightDetected = false;
        }
    }
}
