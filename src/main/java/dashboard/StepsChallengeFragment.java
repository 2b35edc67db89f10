/*
 * Shows a team step-challenge dashboard for one day, built from a JSON response that the hosting
 * MainActivity holds. onCreateView binds the views and wires the date arrows, refresh and
 * notification clicks, then calls updateUI, which parses the response. updateUI fills the score,
 * rank and tier targets, rebuilds the step-data pager, and hands the current tier to
 * setTargetImageAccordingToLevel to pick the milestone images and messages. The date arrows and
 * the refresh button never reload data here; they pass a yyyyMMdd date to the host's
 * OnDashboardRefresh, and the host supplies the next response. Milestone popups are shown through
 * MilestoneDialogFragment, and per-level flags in a preferences file stop a level's popup from
 * opening again on every refresh.
 */
package dashboard;

import activity.EventFeedBackStartUpActivity;
import activity.MilestoneDialogFragment;
import activity.StepChallengeItem;
import activity.StepChallengeViewPagerAdapter;
import activity.StepDataItem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

import constants.Constants;

import fragment.LocalNavigationDrawerFragment;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.CirclePageIndicator;

import unnamed.AppHelpers;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;
import utilities.ImageUtility;
import utilities.NumberUtility;
import utilities.StringUtility;

import utils.PermissionUtil;
import utils.SharedDatabase;

public class StepsChallengeFragment extends Fragment implements View.OnClickListener, UpdateStepsManualGuideDialogFragment.OnPromptToUploadListener, BottomSheetUploadImageDialog.OnDialogActionListener, PermissionUtil.PermissionGrantListener {

    /**
     * Request code that checkForPermissions passes to PermissionUtil for the camera and storage
     * permission request.
     */
    public static final int REQUEST_CAMERA_EXTERNAL_STORAGE_PERMISSION = 1001;
    public ViewPager stepDataPager;
    public TextView currentScoreTextView;
    public TextView rankTextView;
    public TextView dateTextView;
    public TextView teamStatusTextView;
    public TextView messageTextView;
    public PermissionUtil permissionUtil;
    /**
     * Set by updateUI when the response has a non-empty pending-feedback array, and cleared right
     * after the feedback activity is launched, so each parsed response starts at most one launch.
     */
    public boolean isQuestionareFeedbackAvailable = false;
    /**
     * The day the screen is showing. onCreateView starts it at now, changeDateFormat replaces it
     * with the response's date, and the arrow listeners step it by one day.
     */
    public Date date;

    public ImageUtility imageUtility;
    public NumberUtility numberUtility;
    /**
     * True when the "Organisation" value in LoginInfo equals one fixed organisation string,
     * ignoring case. It decides whether milestone images become clickable and whether level popups
     * open automatically.
     */
    public boolean isDisneyUser;

    public TextView identifierLevelOne;
    public TextView identifierLevelTwo;
    public TextView identifierLevelThree;

    public ImageView imageForTargetOne;
    public ImageView imageForTargetTwo;
    public ImageView imageForTargetThree;

    public TextView stepsTargetLevelOne;
    public TextView stepsTargetLevelTwo;
    public TextView stepsTargetLevelThree;

    /**
     * The challenge's current_score from the last parsed response. Each tier's max score is
     * compared against it with a strict greater-than.
     */
    public Long currentScore;
    public StepChallengeViewPagerAdapter stepChallengeViewPagerAdapter;
    public CirclePageIndicator circlePageIndicator;
    public LinearLayout llBottomImages;
    public LinearLayout llMilestoneOne, llMilestoneTwo, llMilestoneThree;
    public String baseUrlForImage;
    /**
     * Tiers keyed by their "level" string from the response. The lookups below expect the keys
     * "1", "2" and "3"; a later response overwrites entries with the same key but keeps any other
     * keys.
     */
    public HashMap<String, StepChallengeItem> stepChallengeItemHashMap = new HashMap<>();
    /**
     * Popup image URLs for each tier. They are assigned only in the branches that make that tier
     * clickable, and onClick reads them.
     */
    public String popUpImageForTargetOne, popUpImageForTargetTwo, popUpImageForTargetThree;
    public ImageView imageViewBackgroundBottom;
    public OnDashboardRefresh onDashboardRefresh;
    public Context mContext;
    /**
     * Passed to every MilestoneDialogFragment this fragment opens; on dismissal it restores full
     * opacity to the milestone rows that onClick dimmed to 0.5.
     */
    public MilestoneDialogFragment.onPopUpDialogDismiss popUpDismissListener = new MilestoneDialogFragment.onPopUpDialogDismiss() {
        @Override
        public void clearScreenAlpha() {
            llMilestoneOne.setAlpha(1.0f);
            llMilestoneTwo.setAlpha(1.0f);
            llMilestoneThree.setAlpha(1.0f);
        }
    };
    /**
     * Keys in the ANIMATION_PREFERENCE file. A missing key reads as true, meaning that level's
     * popup has not yet been shown automatically.
     */
    public static final String ANIMATION_LEVEL_ONE = "Levelone";
    public static final String ANIMATION_LEVEL_TWO = "LevelTwo";
    public static final String ANIMATION_LEVEL_THREE = "LevelThree";
    @Nullable
    public static final String ANIMATION_PREFERENCE = "AnimationInfo";
    public SharedPreferences animationPreferences;

    public JSONArray questionareFeedBackJsonArray;
    public LinearLayout llCurrentScore;
    /**
     * Current tier max_score minus currentScore, computed in updateUI before
     * setTargetImageAccordingToLevel runs, which reuses it in its "steps away" text.
     */
    public long targetScoreForNextLevel;
    /**
     * Requested day from the fragment arguments, in the MainActivity.yyyyMMdd form. onCreateView
     * compares it with today, and updateUI runs only when it is non-empty.
     */
    public String totalPointsDate = "";
    public String jsonResponse = "";
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks navigationCallback;
    public TextView tvNotificationCount;
    public ImageView trackerImageView;
    public ImageView refreshButton;
    /**
     * Tracker key from the last response; promptUpdateStepsManuallyGuide passes it to the guide
     * dialog.
     */
    public String connectedTrackerName;

    /**
     * Removes all three level flags so that each level's popup opens automatically again the next
     * time its condition holds. It is called when the score is below the first tier's maximum.
     * Each removal is written with its own asynchronous apply().
     */
    private void clearAnimationPreference() {
        animationPreferences.edit().remove(ANIMATION_LEVEL_ONE).apply();
        animationPreferences.edit().remove(ANIMATION_LEVEL_TWO).apply();
        animationPreferences.edit().remove(ANIMATION_LEVEL_THREE).apply();
    }

    /**
     * Opens a level's popup at most once until clearAnimationPreference runs. It reads the flag
     * with a default of true, stores false, then opens the dialog. For example, the first refresh
     * that reaches level two finds no key, stores false and shows the popup; later refreshes read
     * false and skip it. A level string outside the three constants does nothing.
     */
    private void saveAnimationToPreference(String animationlevel, String url) {
        switch (animationlevel) {
            case ANIMATION_LEVEL_ONE:
                if (animationPreferences.getBoolean(ANIMATION_LEVEL_ONE, true)) {
                    animationPreferences.edit().putBoolean(ANIMATION_LEVEL_ONE, false).apply();
                    openPopUpDialogFragment(url);
                }
                break;
            case ANIMATION_LEVEL_TWO:
                if (animationPreferences.getBoolean(ANIMATION_LEVEL_TWO, true)) {
                    animationPreferences.edit().putBoolean(ANIMATION_LEVEL_TWO, false).apply();
                    openPopUpDialogFragment(url);
                }
                break;
            case ANIMATION_LEVEL_THREE:
                if (animationPreferences.getBoolean(ANIMATION_LEVEL_THREE, true)) {
                    animationPreferences.edit().putBoolean(ANIMATION_LEVEL_THREE, false).apply();
                    openPopUpDialogFragment(url);
                }
                break;
        }
    }

    /**
     * Passes the image URL under "pop_up_image" and adds the dialog through the activity's
     * fragment manager. It uses plain commit(), which throws if the activity has already saved its
     * state.
     */
    private void openPopUpDialogFragment(String popUpImageUrl) {
        Bundle args = new Bundle();
        args.putString("pop_up_image", popUpImageUrl);
        MilestoneDialogFragment milestoneDialogFragment = new MilestoneDialogFragment(popUpDismissListener);
        milestoneDialogFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(milestoneDialogFragment, "Milestone Dialog Fragment");
        fragmentTransaction.commit();

    }

    /**
     * Routes taps on the three milestone images to this fragment's onClick.
     */
    private void initListeners() {
        imageForTargetOne.setOnClickListener(this);
        imageForTargetTwo.setOnClickListener(this);
        imageForTargetThree.setOnClickListener(this);
    }

    /**
     * Applies one of two bottom layouts. "Normal" uses 50dp square icons, a 50dp offset for the
     * background image and no taps. "Themed" uses 80x115dp icons and an 85dp offset, and makes the
     * icons tappable only for the organisation flag. Any other string leaves the layout unchanged.
     */
    private void modifyBottomLayout(String assignedTo) {
        switch (assignedTo) {
            case "Normal":

                // The cast requires llBottomImages to sit inside a RelativeLayout; any other
                // parent type throws ClassCastException here.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llBottomImages.getLayoutParams();
                layoutParams.topMargin = imageUtility.dp2px(25, mContext);
                layoutParams.bottomMargin = imageUtility.dp2px(5, mContext);
                llBottomImages.setLayoutParams(layoutParams);


                imageForTargetOne.getLayoutParams().width = imageUtility.dp2px(50, mContext);
                imageForTargetOne.getLayoutParams().height = imageUtility.dp2px(50, mContext);

                imageForTargetTwo.getLayoutParams().width = imageUtility.dp2px(50, mContext);
                imageForTargetTwo.getLayoutParams().height = imageUtility.dp2px(50, mContext);

                imageForTargetThree.getLayoutParams().width = imageUtility.dp2px(50, mContext);
                imageForTargetThree.getLayoutParams().height = imageUtility.dp2px(50, mContext);

                // A fresh MATCH_PARENT params object replaces whatever rules the background image
                // had in the layout file, so only this top margin positions it.
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams4.topMargin = imageUtility.dp2px(50, mContext);

                imageViewBackgroundBottom.setLayoutParams(layoutParams4);
                imageForTargetOne.setClickable(false);
                imageForTargetTwo.setClickable(false);
                imageForTargetThree.setClickable(false);
                break;
            case "Themed":
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) llBottomImages.getLayoutParams();
                layoutParams3.topMargin = imageUtility.dp2px(10, mContext);
                layoutParams3.bottomMargin = imageUtility.dp2px(5, mContext);
                llBottomImages.setLayoutParams(layoutParams3);

                imageForTargetOne.getLayoutParams().width = imageUtility.dp2px(80, mContext);
                imageForTargetOne.getLayoutParams().height = imageUtility.dp2px(115, mContext);

                imageForTargetTwo.getLayoutParams().width = imageUtility.dp2px(80, mContext);
                imageForTargetTwo.getLayoutParams().height = imageUtility.dp2px(115, mContext);

                imageForTargetThree.getLayoutParams().width = imageUtility.dp2px(80, mContext);
                imageForTargetThree.getLayoutParams().height = imageUtility.dp2px(115, mContext);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams2.topMargin = imageUtility.dp2px(85, mContext);

                imageViewBackgroundBottom.setLayoutParams(layoutParams2);

                // For the flagged organisation the icons get click listeners, which also makes
                // them clickable; setTargetImageAccordingToLevel then turns clickability on or off
                // per tier.
                if (isDisneyUser) {
                    initListeners();
                } else {
                    imageForTargetOne.setClickable(false);
                    imageForTargetTwo.setClickable(false);
                    imageForTargetThree.setClickable(false);
                }
                break;
        }
    }
    /**
     * Stores the date under the key that onCreate reads back. It should be yyyyMMdd-formatted,
     * because onCreateView compares it with MainActivity.yyyyMMdd and changeDateFormat parses it
     * as yyyy-MM-dd.
     */
    public static StepsChallengeFragment newInstance( String pointsDate) {
        StepsChallengeFragment stepsChallengeFragment = new StepsChallengeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("date_for_total_points_api", pointsDate);
        stepsChallengeFragment.setArguments(bundle);
        return stepsChallengeFragment;
    }

    /**
     * Restores the API and image server choices saved in SharedDatabase into MyApplication. An
     * empty stored value leaves the application's current base URL in place.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String activeServer = SharedDatabase.getInstance(mContext).getPreferenceValue("SELECTED_SERVER", "");
        String activeImageServer = SharedDatabase.getInstance(mContext).getPreferenceValue("SELECTED_IMAGE_SERVER", "");
        if (!activeServer.equals(""))
            MyApplication.getInstance().setBaseUrl(activeServer);
        if (!activeImageServer.equals(""))
            MyApplication.getInstance().setImgBaseUrl(activeImageServer);
    }

    /**
     * The host must implement both OnDashboardRefresh and the drawer callbacks, or these casts
     * throw ClassCastException. mContext is set here, before onCreate uses it to build
     * PermissionUtil.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        onDashboardRefresh = (OnDashboardRefresh) context;
        navigationCallback = (LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) context;
    }


    /**
     * Opens the tapped tier's popup and dims the other two rows to half opacity;
     * popUpDismissListener undoes the dimming when the dialog closes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_target_first:
                openPopUpDialogFragment(popUpImageForTargetOne);
                llMilestoneTwo.setAlpha(0.5f);
                llMilestoneThree.setAlpha(0.5f);
                break;
            case R.id.image_target_second:
                openPopUpDialogFragment(popUpImageForTargetTwo);
                llMilestoneOne.setAlpha(0.5f);
                llMilestoneThree.setAlpha(0.5f);
                break;

            case R.id.image_target_third:
                openPopUpDialogFragment(popUpImageForTargetThree);
                llMilestoneTwo.setAlpha(0.5f);
                llMilestoneOne.setAlpha(0.5f);
                break;
        }

    }
    /**
     * A missing argument leaves totalPointsDate empty, which makes updateUI skip parsing entirely.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        permissionUtil = new PermissionUtil(mContext);
        if(getArguments() != null){
            totalPointsDate = getArguments().getString("date_for_total_points_api","");
        }
    }
    /**
     * The notification item uses a custom action view, which does not trigger the normal item
     * click, so its listener forwards to onOptionsItemSelected. tvNotificationCount is only
     * available once this runs, which may be after updateUI has already requested a badge update.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.notification_menu, menu);

        final View notificationActionView = menu.findItem(R.id.menuItemNotification).getActionView();
        tvNotificationCount = notificationActionView.findViewById(R.id.tvNotiCount);

        notificationActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menu.findItem(R.id.menuItemNotification));
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Binds views and wires listeners before calling updateUI, which writes into those views. The
     * host must be MainActivity, because its toolbar, dashboard response and static date formats
     * are used here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_steps_challenge, container, false);
        CenteredTitleToolbar toolbar = ((MainActivity) getActivity()).getToolbar();
        toolbar.setTitle(R.string.dashboard_caps);
        AppUtility.formatToolbar(toolbar, mContext, 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);

        baseUrlForImage = Constants.REWARDS_IMG_BASE_URL;
        rankTextView = v.findViewById(R.id.rank);

        // Manual capture defaults to enabled; when it is disabled, the right panel is hidden
        // further down.
        boolean isManualCaptureEnabled = SharedDatabase.getInstance(mContext).getPreferenceValue("manual_capture_enabled", true);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        animationPreferences = mContext.getSharedPreferences(ANIMATION_PREFERENCE, Context.MODE_PRIVATE);
        trackerImageView = v.findViewById(R.id.iv_tracker);
        MainActivity.mToolbar.setNavigationOnClickListener(view1 -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));

        currentScoreTextView = v.findViewById(R.id.current_score);
        llCurrentScore = v.findViewById(R.id.ll_current_score);

        stepsTargetLevelOne = v.findViewById(R.id.level_one_target);
        stepsTargetLevelTwo = v.findViewById(R.id.level_two_target);
        stepsTargetLevelThree = v.findViewById(R.id.level_three_target);

        identifierLevelOne = v.findViewById(R.id.level_one_identifier);
        identifierLevelTwo = v.findViewById(R.id.level_two_identifier);
        identifierLevelThree = v.findViewById(R.id.level_three_identifier);

        imageForTargetOne = v.findViewById(R.id.image_target_first);
        imageForTargetTwo = v.findViewById(R.id.image_target_second);
        imageForTargetThree = v.findViewById(R.id.image_target_third);
        messageTextView = v.findViewById(R.id.msg_status);
        FrameLayout notificationFrame = v.findViewById(R.id.frame_notifications);
        imageViewBackgroundBottom = v.findViewById(R.id.iv_background_bottom);

        llBottomImages = v.findViewById(R.id.ll_bottom_images);

        llMilestoneOne = v.findViewById(R.id.ll_milestone_1);
        llMilestoneTwo = v.findViewById(R.id.ll_milestone_2);
        llMilestoneThree = v.findViewById(R.id.ll_milestone_3);
        // Sets the organisation flag used by modifyBottomLayout and
        // setTargetImageAccordingToLevel; a missing preference compares as an empty string and
        // gives false.
        isDisneyUser = "Sample Org Region".equalsIgnoreCase(sharedPreferences.getString("Organisation", ""));

        imageUtility = new ImageUtility();
        numberUtility = new NumberUtility();

        teamStatusTextView = v.findViewById(R.id.team_status);
        LinearLayout left_arrow = v.findViewById(R.id.left_arrow);
        final LinearLayout right_arrow = v.findViewById(R.id.right_arrow);
        // When the requested day is today, the forward arrow starts disabled.
        if (totalPointsDate.equalsIgnoreCase(MainActivity.yyyyMMdd.format(new Date()))) {
            right_arrow.setEnabled(false);
        }

        dateTextView = v.findViewById(R.id.date);
        // Starts the label and date at today. updateUI, called further down, replaces both through
        // changeDateFormat with the response's day, so the arrows step from that day.
        String currentDate = AppHelpers.formatCurrentDate(MainActivity.ddMMyyyy);
        dateTextView.setText(currentDate);
        date = new Date();
        stepDataPager = v.findViewById(R.id.pager);
        circlePageIndicator = v.findViewById(R.id.indicator);

        RelativeLayout right_panel_image = v.findViewById(R.id.right_panel_image);

        if (!isManualCaptureEnabled) {
            right_panel_image.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = v.findViewById(R.id.panel);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });

        // This empty listener makes the panel consume taps without any action.
        right_panel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Moves back one day and asks the host to reload for the new yyyyMMdd date. Calendar.add
        // carries across month and year boundaries. When offline, it shows an alert and leaves the
        // date and label unchanged.
        left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.isInternetConnected()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    date = calendar.getTime();
                    onDashboardRefresh.onRefresh(MainActivity.yyyyMMdd.format(date));
                    dateTextView.setText(MainActivity.ddMMyyyy.format(date));
                    right_arrow.setEnabled(true);
                } else {
                    MyApplication.getInstance().showAlerter((Activity) mContext , android.R.color.holo_red_light  , mContext.getResources().getString(R.string.message_oops) , mContext.getResources().getString(R.string.no_internet));
                }
            }
        });
        // Compares the label before moving. From yesterday a tap moves to today; the next tap
        // finds the label equal to today, disables the arrow and shows a toast instead.
        right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelpers.formatCurrentDate(MainActivity.ddMMyyyy).equals(dateTextView.getText().toString())) {
                    right_arrow.setEnabled(false);
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_select_future_date), Toast.LENGTH_LONG).show();
                } else {
                    right_arrow.setEnabled(true);
                    if (MyApplication.isInternetConnected()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        date = calendar.getTime();
                        onDashboardRefresh.onRefresh(MainActivity.yyyyMMdd.format(date));
                        dateTextView.setText(MainActivity.ddMMyyyy.format(date));
                    } else {
                        MyApplication.getInstance().showAlerter((Activity) mContext, android.R.color.holo_red_light , mContext.getResources().getString(R.string.message_oops) , mContext.getResources().getString(R.string.no_internet));
                    }
                }
            }
        });

        // Refresh always requests today's data, whatever day is currently shown.
        refreshButton = v.findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDashboardRefresh.onRefresh(MainActivity.yyyyMMdd.format(new Date()));
            }
        });
        // Opens drawer item 10, the same destination as the notification menu item.
        notificationFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationCallback.onNavigationDrawerItemSelected(10, -1 ,"");
            }
        });
        // Parses the response the host already holds, using the date from the arguments.
        jsonResponse = ((MainActivity) getActivity()).getDashboardResponse();
        updateUI(jsonResponse, totalPointsDate);

        // The "show_step_sync_dialog" preference, default false, chooses between the upload bottom
        // sheet and the manual-update guide dialog.
        View.OnClickListener clickListener = view1 -> {
            boolean isManualSyncPromptEnabled = SharedDatabase.getInstance(mContext).getPreferenceValue("show_step_sync_dialog", false);
            if (isManualSyncPromptEnabled)
                onPromptToUpload();
            else
                promptUpdateStepsManuallyGuide();
        };
        v.findViewById(R.id.tvUpdateManually).setOnClickListener(clickListener);

        return v;
    }
    /**
     * When the permission can no longer be requested, it shows the rationale; confirming it opens
     * this app's system settings screen.
     */
    @Override
    public void onNeverAskAgain(int requestCode) {
        PermissionUtil.showRationaleMessage(
                mContext,
                getString(R.string.external_storage_and_camera_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.openAppSettingScreen(mContext);
                    }
                });
    }

    /**
     * Maps a tracker key to an app package and opens it. Some keys are matched exactly and others
     * ignoring case. For the composite key, an application setting chooses the package; if neither
     * setting applies, nothing opens. An unknown key also does nothing.
     */
    @Override
    public void onOpenTrackerAppClick(String tracker) {
        if (tracker.equals("fitbit")) {
            openTrackerApp("com.fitbit.FitbitMobile");
        }

        if (tracker.equals("misfit")) {
            openTrackerApp("com.misfitwearables.prometheus");
        }

        if (tracker.equalsIgnoreCase("garmin")) {
            openTrackerApp("com.garmin.android.apps.connectmobile");
        }

        if (tracker.equalsIgnoreCase("googlefit")) {
            openTrackerApp("com.google.android.apps.fitness");
        }

        if (tracker.equalsIgnoreCase("ixsanex")) {
            openTrackerApp("com.ixsanex.ixsanex");
        }

        if (tracker.equalsIgnoreCase("xiaomi")) {
            openTrackerApp("com.xiaomi.hm.health");
        }

        if (tracker.equalsIgnoreCase("wechat")) {
            openTrackerApp("com.tencent.mm");
        }
        if (tracker.equalsIgnoreCase("polar")) {
            openTrackerApp("fi.polar.polarflow");
        }
        if (tracker.equalsIgnoreCase("strava")) {
            openTrackerApp("com.strava");
        }
        if (tracker.equalsIgnoreCase("runkeeper")) {
            openTrackerApp("com.fitnesskeeper.runkeeper.pro");
        }

        if (tracker.equals("flabuless_app")) {
            if (MyApplication.getInstance().getIsIxsanexSelected())
                openTrackerApp("com.ixsanex.ixsanex");
            else {
                if (MyApplication.preferences.getBoolean("google_fit", false)) {
                    openTrackerApp("com.google.android.apps.fitness");
                }
            }
        }
    }
    /**
     * A null launch intent is treated like a missing package, so both paths fall through to a view
     * intent that opens the store details page for that package id.
     */
    private void openTrackerApp(String uri) {
        PackageManager manager = mContext.getPackageManager();

        try {
            Intent intent = manager.getLaunchIntentForPackage(uri);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + uri));
            startActivity(intent);
        }
    }
    /**
     * The notification item opens drawer item 10; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemNotification) {
            navigationCallback.onNavigationDrawerItemSelected(10, -1,"");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Partial grants, full denials and full grants take no action in this fragment.
     */
    @Override
    public void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * Shows the guide dialog through the child fragment manager. commitAllowingStateLoss lets this
     * run after state is saved without throwing, but the dialog is then not restored.
     */
    private void promptUpdateStepsManuallyGuide() {
        UpdateStepsManualGuideDialogFragment updateStepsManualGuideDialogFragment = UpdateStepsManualGuideDialogFragment.newInstance(this, connectedTrackerName);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(updateStepsManualGuideDialogFragment, "UpdateStepsGuide");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onPermissionGranted(int requestCode) {}

    /**
     * Shows the upload bottom sheet, with this fragment as its action listener.
     */
    @Override
    public void onPromptToUpload() {
          BottomSheetUploadImageDialog.getInstance(mContext, this). show(getChildFragmentManager(), NoChallengeFragment.class.getSimpleName());
    }

    /**
     * Forwards the result so PermissionUtil can handle requests such as
     * REQUEST_CAMERA_EXTERNAL_STORAGE_PERMISSION.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUpdateStepsManualClick() {
        promptUpdateStepsManuallyGuide();
    }

    /**
     * Uploading starts with the camera and storage permission check.
     */
    @Override
    public void onUploadImageClick() {
        checkForPermissions();
    }

    //Load the images according to the target level based on current score, Also manipulate the message according to challenge level
    public void setTargetImageAccordingToLevel(String level, JSONObject jsonObject) {

        // Any exception, such as a missing JSON key or a tier absent from the map, stops the
        // method after printing the trace. The views keep whatever was already applied.
        try {
            modifyBottomLayout("Themed");
            // targetScore is the current tier's max_score. The tier images below come from
            // stepChallengeItemHashMap, which updateUI must fill before this call.
            Double targetScore = jsonObject.getDouble("max_score");
            String active_image_url = jsonObject.getString("active_image_url");
            String inactive_image_url = jsonObject.getString("inactive_image_url");
            StepChallengeItem stepChallengeItemOne = stepChallengeItemHashMap.get("1");
            StepChallengeItem stepChallengeItemTwo = stepChallengeItemHashMap.get("2");
            StepChallengeItem stepChallengeItemThree = stepChallengeItemHashMap.get("3");

            // The level is the tier in progress. Tiers below it are drawn active, tiers above
            // inactive, and the current tier is active only when currentScore is strictly above
            // its maximum. For example, at level "2" with a maximum of 200000 and a score of
            // 150000, tier two stays inactive, tier one's message shows, and tier one's popup
            // opens once.
            switch (level) {
                case "1":

                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemTwo.inActiveImageUrl).into(imageForTargetTwo);
                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemThree.inActiveImageUrl).into(imageForTargetThree);


                    // A score exactly equal to the maximum counts as not reached.
                    if (currentScore > targetScore) {
                        if (isDisneyUser) {
                            popUpImageForTargetOne = stepChallengeItemOne.popUpImageUrl;
                            imageForTargetOne.setClickable(true);
                            imageForTargetTwo.setClickable(false);
                            imageForTargetThree.setClickable(false);
                            saveAnimationToPreference(ANIMATION_LEVEL_ONE, popUpImageForTargetOne);
                        }
                        messageTextView.setText(stepChallengeItemOne.message);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemOne.activeImageUrl).into(imageForTargetOne);
                    } else {
                        imageForTargetOne.setClickable(false);
                        imageForTargetTwo.setClickable(false);
                        imageForTargetThree.setClickable(false);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemOne.inActiveImageUrl).into(imageForTargetOne);
                        // Below the first tier, every level flag is reset, so the popups open
                        // again when the tiers are reached later.
                        clearAnimationPreference();
                    }

                    break;

                case "2":

                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemOne.activeImageUrl).into(imageForTargetOne);
                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemThree.inActiveImageUrl).into(imageForTargetThree);

                    if (currentScore > targetScore) {
                        if (isDisneyUser) {
                            imageForTargetTwo.setClickable(true);
                            imageForTargetOne.setClickable(true);
                            imageForTargetThree.setClickable(false);
                            popUpImageForTargetOne = stepChallengeItemOne.popUpImageUrl;
                            popUpImageForTargetTwo = stepChallengeItemTwo.popUpImageUrl;
                            saveAnimationToPreference(ANIMATION_LEVEL_TWO, popUpImageForTargetTwo);
                        }
                        // Replaces the "needs N more steps" text that updateUI set just before
                        // this call.
                        String teamStatus = "<font color = #a4a4a4>" + getString(R.string.just_needs) + "  </font>"
                                + getString(R.string.knock_this_challenge_down);
                        teamStatusTextView.setText(Html.fromHtml(teamStatus), TextView.BufferType.SPANNABLE);
                        messageTextView.setText(stepChallengeItemTwo.message);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemTwo.activeImageUrl).into(imageForTargetTwo);
                    } else {

                        if (isDisneyUser) {
                            imageForTargetOne.setClickable(true);
                            imageForTargetTwo.setClickable(false);
                            imageForTargetThree.setClickable(false);
                            popUpImageForTargetOne = stepChallengeItemOne.popUpImageUrl;
                            saveAnimationToPreference(ANIMATION_LEVEL_ONE, popUpImageForTargetOne);
                        }
                        messageTextView.setText(stepChallengeItemOne.message);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemTwo.inActiveImageUrl).into(imageForTargetTwo);

                    }

                    break;

                case "3":
                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemOne.activeImageUrl).into(imageForTargetOne);
                    Glide.with(mContext).load(baseUrlForImage + stepChallengeItemTwo.activeImageUrl).into(imageForTargetTwo);

                    if (currentScore > targetScore) {
                        if (isDisneyUser) {
                            imageForTargetTwo.setClickable(true);
                            imageForTargetOne.setClickable(true);
                            imageForTargetThree.setClickable(true);
                            popUpImageForTargetOne = stepChallengeItemOne.popUpImageUrl;
                            popUpImageForTargetTwo = stepChallengeItemTwo.popUpImageUrl;
                            popUpImageForTargetThree = stepChallengeItemThree.popUpImageUrl;
                            saveAnimationToPreference(ANIMATION_LEVEL_THREE, popUpImageForTargetThree);
                        }
                        messageTextView.setText(stepChallengeItemThree.message);
                        teamStatusTextView.setText(R.string.message_challenge_successfully_completed);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemThree.activeImageUrl).into(imageForTargetThree);

                    } else {

                        if (isDisneyUser) {
                            imageForTargetTwo.setClickable(true);
                            imageForTargetOne.setClickable(true);
                            imageForTargetThree.setClickable(false);
                            popUpImageForTargetOne = stepChallengeItemOne.popUpImageUrl;
                            popUpImageForTargetTwo = stepChallengeItemTwo.popUpImageUrl;
                            saveAnimationToPreference(ANIMATION_LEVEL_TWO, popUpImageForTargetTwo);
                        }
                        messageTextView.setText(stepChallengeItemTwo.message);
                        // Uses targetScoreForNextLevel from updateUI. For example, a maximum of
                        // 300000 and a score of 275000 give 25000, shown as "25,000".
                        String achievementsContainer = "<font color = #a4a4a4>" + getString(R.string.just) + "</font> " + putCommas(String.valueOf(targetScoreForNextLevel)) + "<font color = #a4a4a4> "
                                + getString(R.string.message_steps_away);
                        teamStatusTextView.setText(Html.fromHtml(achievementsContainer), TextView.BufferType.SPANNABLE);
                        Glide.with(mContext).load(baseUrlForImage + stepChallengeItemThree.inActiveImageUrl).into(imageForTargetThree);
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Parse the JSON response for displaying the information
    private void updateUI(final String response, final String date) {

        // Both the response and the date must be non-empty; otherwise no view is updated.
        if (StringUtility.isNotNullOrEmpty(response) && StringUtility.isNotNullOrEmpty(date)) {
            if (response != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);

                    // Pending feedback is only recorded here; the feedback activity is launched
                    // near the end, after the views are filled.
                    if (jsonObject.has("events_pending_feedback")) {
                        questionareFeedBackJsonArray = jsonObject.getJSONArray("events_pending_feedback");
                        if (questionareFeedBackJsonArray.length() > 0)
                            isQuestionareFeedbackAvailable = true;
                    }

                    // changeDateFormat also sets the date field to the response's day, which the
                    // arrow listeners step from.
                    dateTextView.setText(changeDateFormat(date));

                    // The same badge counter drives both the menu badge and the launcher icon
                    // badge set at the end.
                    int counter = jsonObject.optInt("badge_counter");
                    updateNotificationBadgeCount(jsonObject.optInt("badge_counter"));

                    // getString and getJSONObject throw when a key is missing, which skips the
                    // rest of this method.
                    connectedTrackerName = jsonObject.getString("tracker");
                    showTrackerImage(connectedTrackerName);

                    JSONObject challengeObject = jsonObject.getJSONObject("challenge");
                    String rank = jsonObject.getString("rank");
                    String percentile = jsonObject.getString("percentile_rank");
                    String challengeType = challengeObject.getString("challenge_type");
                    Long targetScore = challengeObject.getLong("target_score");
                    currentScore = challengeObject.getLong("current_score");
                    JSONArray tiersJsonArray = challengeObject.getJSONArray("tiers");
                    JSONObject stepPointsObject = jsonObject.getJSONObject("step_points");
                    Integer totalPoints = stepPointsObject.getInt("total_points");
                    String organizationName = jsonObject.getString("organization_name");
                    Integer stepsTaken = stepPointsObject.getInt("total_steps");
                    int targetPoints = challengeObject.getInt("target_points");


                    // Builds the tier map from the "tiers" array, keyed by each tier's "level"
                    // string; a repeated level keeps the last entry.
                    for (int i = 0; i < tiersJsonArray.length(); i++) {
                        JSONObject tiersJsonObject = tiersJsonArray.getJSONObject(i);
                        String tierId = tiersJsonObject.getString("level");
                        String name = tiersJsonObject.getString("name");
                        Long maxScore = tiersJsonObject.getLong("max_score");
                        String active_image_url = tiersJsonObject.getString("active_image_url");
                        String inactive_image_url = tiersJsonObject.getString("inactive_image_url");
                        String popUpImageUrl = tiersJsonObject.getString("popup_image_url");
                        String messageForChallengeLevel = tiersJsonObject.optString("message");

                        StepChallengeItem stepChallengeItem = new StepChallengeItem(name, maxScore.toString(), active_image_url,
                                inactive_image_url, messageForChallengeLevel, popUpImageUrl);
                        stepChallengeItemHashMap.put(tierId, stepChallengeItem);

                    }

                    JSONObject currentTierObject = challengeObject.getJSONObject("current_tier");
                    String currentTierLevel = currentTierObject.optString("level");
                    String currentTierName = currentTierObject.optString("name");

                    String total_users_count = jsonObject.optString("organization_total_users");

                    // optLong returns 0 when max_score is missing. For example, a maximum of
                    // 100000 and a score of 62500 give 37500 steps remaining, shown as "37,500".
                    Long target_score_steps = Long.valueOf(currentTierObject.optLong("max_score"));
                    targetScoreForNextLevel = target_score_steps - currentScore;


                    String achievementsContainer = "<font color = #a4a4a4>" + organizationName + " " + getString(R.string.needs) + "</font> "
                            + putCommas(String.valueOf(targetScoreForNextLevel)) + "<font color = #a4a4a4> " + getString(R.string.more_steps_to_conquer) + " " + currentTierName + "</font>";
                    teamStatusTextView.setText(Html.fromHtml(achievementsContainer), TextView.BufferType.SPANNABLE);
                    // Runs after the tier map is filled, because the level lookups depend on it.
                    setTargetImageAccordingToLevel(currentTierLevel, currentTierObject);

                    // The package name chooses between a gradient drawable and a solid colour for
                    // the score background.
                    if (mContext.getPackageName().equals("com.evvario.flabulous"))
                        llCurrentScore.setBackground(getResources().getDrawable(R.drawable.rectangle_blue_gradient_background));
                    else
                        llCurrentScore.setBackgroundColor(Color.parseColor("#006ED2"));

                    // Scores below 1 are shown as "0"; all other scores get comma grouping from
                    // NumberUtility.
                    if (currentScore.toString().trim().equalsIgnoreCase(""))
                        currentScoreTextView.setText(String.format("%s %s ", getString(R.string.total_company_steps), currentScore.toString()));
                    else if (currentScore < 1) {
                        currentScoreTextView.setText(String.format("%s %s", getString(R.string.total_company_steps), "0"));
                    } else
                        currentScoreTextView.setText(String.format("%s %s", getString(R.string.total_company_steps), numberUtility.putCommas(String.valueOf(currentScore))));



                    // Builds the rank text as HTML: the percentile highlighted in one colour and
                    // the rank number in another, followed by the organisation's user count.
                    String rankContainer = "<font color=#a4a4a4>" + getString(R.string.you_are) + " </font><font color='#FF8E27'> " + getString(R.string.top) +
                            " " + percentile + "%</font> <font color=#a4a4a4>" + getString(R.string.among_all_the_participants) +
                            " </font><br><font color='#4DC2F1'>#" + rank + "</font>" +
                            "<font color=#a4a4a4> out of " + total_users_count + "</font>";


                    rankTextView.setText(Html.fromHtml(rankContainer), TextView.BufferType.SPANNABLE);

                    StepChallengeItem stepChallengeItemOne = stepChallengeItemHashMap.get("1");

                    // Each tier target is formatted by size. Below 1 it shows "0"; from 1 to 99999
                    // it gets commas; from 100000 to 999999 it shows whole thousands followed by
                    // the "thousand" string, so 250500 becomes "250"; from 1000000 up it uses
                    // NumberUtility.truncateNumber.
                    String targetScoreForLevelOne = stepChallengeItemOne.maxScore;
                    Long longForLevelOne = Long.parseLong(targetScoreForLevelOne);

                    if (targetScoreForLevelOne.trim().equalsIgnoreCase(""))
                        stepsTargetLevelOne.setText(stepChallengeItemOne.maxScore);
                    else if (longForLevelOne < 1) {
                        stepsTargetLevelOne.setText("0");
                    } else if (longForLevelOne >= 1 && longForLevelOne < 100000 ) {
                        stepsTargetLevelOne.setText(numberUtility.putCommas(String.valueOf(longForLevelOne)));
                    } else if (longForLevelOne >= 100000 && longForLevelOne < 1000000 ) {
                        stepsTargetLevelOne.setText(String.format("%s %s",String.valueOf(longForLevelOne / 1000 ),getResources().getString(R.string.thousand)));
                    } else {
                        stepsTargetLevelOne.setText(numberUtility.truncateNumber(mContext, BigInteger.valueOf(longForLevelOne), false));
                    }



                    identifierLevelOne.setText(stepChallengeItemOne.name);

                    StepChallengeItem stepChallengeItemTwo = stepChallengeItemHashMap.get("2");
                    identifierLevelTwo.setText(stepChallengeItemTwo.name);
                    String targetScoreForLevelTwo = stepChallengeItemTwo.maxScore;
                    Long longForLevelTwo = Long.parseLong(targetScoreForLevelTwo);

                    if (targetScoreForLevelTwo.trim().equalsIgnoreCase(""))
                        stepsTargetLevelTwo.setText(stepChallengeItemTwo.maxScore);
                    else if (longForLevelTwo < 1) {
                        stepsTargetLevelTwo.setText("0");
                    } else if (longForLevelTwo >= 1 && longForLevelTwo < 100000 ) {
                        stepsTargetLevelTwo.setText(numberUtility.putCommas(String.valueOf(longForLevelTwo)));
                    } else if (longForLevelTwo >= 100000 && longForLevelTwo < 1000000 ) {
                        stepsTargetLevelTwo.setText(String.format("%s %s",String.valueOf(longForLevelTwo / 1000 ),getResources().getString(R.string.thousand)));
                    } else {
                        stepsTargetLevelTwo.setText(numberUtility.truncateNumber(mContext, BigInteger.valueOf(longForLevelTwo), false));
                    }


                    StepChallengeItem stepChallengeItemThree = stepChallengeItemHashMap.get("3");

                    String targetScoreForLevelThree = stepChallengeItemThree.maxScore;
                    Long longForLevelThree = Long.parseLong(targetScoreForLevelThree);

                    if (targetScoreForLevelThree.trim().equalsIgnoreCase(""))
                        stepsTargetLevelThree.setText(stepChallengeItemThree.maxScore);
                    else if (longForLevelThree < 1) {
                        stepsTargetLevelThree.setText("0");
                    } else if (longForLevelThree >= 1 && longForLevelThree < 100000) {
                        stepsTargetLevelThree.setText(numberUtility.putCommas(String.valueOf(longForLevelThree)));
                    } else if (longForLevelThree >= 100000 && longForLevelThree < 1000000 ) {
                        stepsTargetLevelThree.setText(String.format("%s %s",String.valueOf(longForLevelThree / 1000 ),getResources().getString(R.string.thousand)));
                    } else {
                        stepsTargetLevelThree.setText(numberUtility.truncateNumber(mContext, BigInteger.valueOf(longForLevelThree), false));
                    }

                    identifierLevelThree.setText(stepChallengeItemThree.name);

                    // The pager shows total steps, challenge type, target score, total points and
                    // target points from this response.
                    StepDataItem stepDataItem = new StepDataItem(stepsTaken.toString(), challengeType, targetScore.toString(), totalPoints.toString(), targetPoints);
                    // The flag is set again whenever a response has pending feedback, so each such
                    // update launches the feedback activity again.
                    if (isQuestionareFeedbackAvailable) {
                        Intent intent = new Intent(getActivity(), EventFeedBackStartUpActivity.class);
                        intent.putExtra("question_feedback_array", questionareFeedBackJsonArray.toString());
                        startActivity(intent);
                        isQuestionareFeedbackAvailable = false;
                    }

                    // A new adapter is created on each update, replacing the pager's previous
                    // pages, and the indicator is re-bound to the pager.
                    stepChallengeViewPagerAdapter = new StepChallengeViewPagerAdapter(mContext, stepDataItem, String.valueOf(stepsTaken));
                    stepDataPager.setAdapter(stepChallengeViewPagerAdapter);
                    circlePageIndicator.setViewPager(stepDataPager);
                    stepChallengeViewPagerAdapter.notifyDataSetChanged();

                    // Reaching 10000 or more steps notifies the host on every update that parses
                    // successfully.
                    if (stepsTaken > 9999) {
                        onDashboardRefresh.onTargetReached();
                    }
                    // A positive counter sets the launcher badge; zero or less removes it.
                    if (counter > 0) {
                        ShortcutBadger.applyCount(mContext, counter);
                    } else {
                        ShortcutBadger.removeCount(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the update 2500ms later on the calling thread's looper. It shows the count when it is
     * positive and hides the badge otherwise. If the menu view still does not exist at that point,
     * nothing happens. Each call posts its own runnable, so the last one to run wins.
     */
    public void updateNotificationBadgeCount(final int count){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tvNotificationCount != null && count > 0) {
                    tvNotificationCount.setVisibility(View.VISIBLE);
                    tvNotificationCount.setText(String.valueOf(count));
                } else if (tvNotificationCount != null) {
                    tvNotificationCount.setVisibility(View.GONE);
                }
            }
        }, 2500); // delay in milliseconds
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy in English formatting, and also stores the parsed day in
     * the date field. On a parse failure it returns the input unchanged and leaves date as it was.
     */
    private String changeDateFormat(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String outputDateStr;
        try {
            date = inputFormat.parse(dateStr);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            outputDateStr = dateStr;
        }
        return outputDateStr;
    }

    /**
     * Requests storage read and write plus camera together under one rationale string and
     * REQUEST_CAMERA_EXTERNAL_STORAGE_PERMISSION.
     */
    private void checkForPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissionUtil.checkPermission(permissions, getString(R.string.app_permission_camera_storage), REQUEST_CAMERA_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Sets the tracker icon for a known key. An unknown key leaves the previous background in
     * place. The composite key checks three application settings in order, and sets no icon if
     * none of them applies.
     */
    private void showTrackerImage(@NonNull String tracker) {
        if (tracker.equals("fitbit"))
            trackerImageView.setBackgroundResource(R.drawable.step_fitbit);
        else if (tracker.equals("misfit"))
            trackerImageView.setBackgroundResource(R.drawable.step_misfit);
        else if (tracker.equalsIgnoreCase("garmin"))
            trackerImageView.setBackgroundResource(R.drawable.step_garmin);
        else if (tracker.equalsIgnoreCase("googlefit"))
            trackerImageView.setBackgroundResource(R.drawable.step_googlefit);
        else if (tracker.equalsIgnoreCase("s_health"))
            trackerImageView.setBackgroundResource(R.drawable.s_health_icon);
        else if (tracker.equalsIgnoreCase("ixsanex"))
            trackerImageView.setBackgroundResource(R.drawable.step_ixsanex_small);
        else if (tracker.equalsIgnoreCase("runkeeper"))
            trackerImageView.setBackgroundResource(R.drawable.step_runkeeper);
        else if (tracker.equalsIgnoreCase("strava"))
            trackerImageView.setBackgroundResource(R.drawable.step_strava);
        else if (tracker.equalsIgnoreCase("xiaomi"))
            trackerImageView.setBackgroundResource(R.drawable.step_xiaomi);
        else if (tracker.equalsIgnoreCase("wechat"))
            trackerImageView.setBackgroundResource(R.drawable.wechat);
        else if (tracker.equals("flabuless_app")) {
            if (MyApplication.getInstance().getIsIxsanexSelected())
                trackerImageView.setBackgroundResource(R.drawable.step_ixsanex);
            else {
                if (MyApplication.preferences.getBoolean("google_fit", false)) {
                    trackerImageView.setBackgroundResource(R.drawable.step_googlefit);
                } else {
                    if (MyApplication.getInstance().isShealthEnabled()) {
                        trackerImageView.setBackgroundResource(R.drawable.s_health_icon);
                    }
                }
            }

        } else if (tracker.equals("polar")) {
            trackerImageView.setBackgroundResource(R.drawable.step_polar);
        }
    }

    /**
     * Parses the text as a double and formats it with English grouping and no decimals, so "37500"
     * becomes "37,500" and "-1200" becomes "-1,200". Non-numeric input throws
     * NumberFormatException to the caller.
     */
    private String putCommas(String num)  {
        double val = Double.parseDouble(num);
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("#,###",sym);
        return df.format(val);
    }
}
