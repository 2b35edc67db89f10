/*
 * Shows a profile screen for the signed-in user or for another user opened from a leaderboard,
 * filling the header views from a profile request and a bar chart from an activity-history
 * request. onResume uses the intent extras and the stored email to choose which user to show, then
 * sends both requests. Each successful reply comes back through onSuccess, which routes on the
 * service mode to a profile updater or to the week, month or six-month parser. The parsers store
 * the plotted series, the highest values and the axis labels in shared fields, so onItemSelected
 * can redraw steps or duration later without a new request. A range button first rebuilds its
 * label list and then requests its range, and every resume marks the week button as selected
 * again.
 */
package welmelin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model.ActivityHistoryModel;
import model.ProfileEditModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.BarGraphUtility;
import utilities.CalendarUtility;
import utilities.ImageUtility;

import utils.BaseActivity;
import utils.SharedDatabase;

/**
 * This class is used for showing the user/other user profile
 */
public class ProfileActivity extends BaseActivity implements RestCallback, AdapterView.OnItemSelectedListener, View.OnClickListener {
    public static final String TAG = ProfileActivity.class.getSimpleName();
    public TextView tvEdit;
    public BarChart barChart;
    public TextView tvTeam;
    public TextView tvEmail;
    public TextView firstName;
    public Button btnChartWeek;
    public Button btnChartMonth;
    public Button btnChartHalfYr;
    public Spinner spinnerChart;
    public VectorDrawableCompat vectorImageBadge;
    public ImageView profileImage;
    public ImageView ivBadge;
    public ImageView back;
    public TextView tvHighestSteps;
    public TextView tvActivities;
    public TextView tvEmpID;
    /**
     * Axis labels for the three ranges. arrayListWeek starts as the resource weekdays and is
     * replaced by the names of the days in each week reply. arrayListWeekInMonth holds five week
     * labels. arrayListMonths comes from CalendarUtility and is reversed in place by each
     * six-month parse.
     */
    public ArrayList<String> arrayListWeek;
    public ArrayList<String> arrayListWeekInMonth;
    public ArrayList<String> arrayListMonths;
    /**
     * Series last computed by a parser for the active range. onItemSelected redraws from these
     * copies against the label list of whichever range flag is set, so a parser must store both
     * the series and its labels.
     */
    public List<Integer> listSteps;
    public List<Integer> listDuration;
    public ImageView ivTrackerConnected;
    public LinearLayout llActivities;
    public AppCompatTextView tvUserRank;
    public String mConnectedTracker;
    public TextView tvConnectedTracker;
    /**
     * Text of the chosen spinner entry. The parsers compare it, ignoring case, with the duration
     * label to pick the series to draw. Any other value, including null before the first
     * selection, draws steps.
     */
    public String spinnerItemSelected;
    /**
     * Both highest values must be above zero before any chart is drawn. A range with steps but
     * zero total duration, or the reverse, leaves the chart cleared to its no-data text.
     */
    public int highestSteps;
    public int highestDuration;
    /**
     * The range buttons set at most one of these flags. onItemSelected checks them in week, month,
     * half-year order and uses the week labels when none is set.
     */
    public boolean isWeekButtonSelected;
    public boolean isMonthButtonSelected;
    public boolean isHalfYearButtonSelected;
    /**
     * Picture address handed to the edit screen. When the response has no picture it becomes the
     * stored fallback address.
     */
    @Nullable
    public String profilePicUrl = "";
    public String firstNameOfUser = "";
    public String lastNameOfUser = "";
    public String teamNumber = "";
    public String emailOfUser = "";
    public String fitnessMantra;
    public TextView tvFitnessMantra;
    public TextView tvAddress;
    public String address;
    public boolean isPubliclyVisible;
    /**
     * Last profile response, from either the current-user request or the other-user request.
     */
    public ProfileEditModel profileEditModel;
    public LinearLayout llAddress;
    /**
     * Set once another user's profile is shown. After that the range buttons send that user's key
     * with each history request.
     */
    public boolean isOtherUser;
    /**
     * Key of the viewed user, read from the "pk" extra with 1 when absent. rank comes from the
     * "rank" extra with 0 when absent and is shown as the other user's rank.
     */
    public int pkValue;
    public int rank;
    /**
     * True between onResume and onPause. Activity icons are only loaded while it holds.
     */
    public boolean isActivityRunning;
    @NonNull
    public CalendarUtility calendarUtility = new CalendarUtility();
    public LinearLayout llMantra;
    /**
     * Read from the intent on every resume. When it is true, leaving the screen only finishes it
     * instead of opening the dashboard first.
     */
    public boolean isComingFromLeaderBoard = false;
    /**
     * Picture address that a tap on the avatar expands. It is set by each profile response,
     * including when the fallback picture is used.
     */
    public String imageUrl = "";

    /**
     * This method is used for adding the data for the spinner
     */
    private void addItemsToSpinner() {
        // The entry order fixes the positions onItemSelected switches on: 0 is steps and 1 is
        // duration.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.label_steps));
        list.add(getString(R.string.label_duration));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, list);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinnerChart.setAdapter(dataAdapter);
    }

    /**
     * This method is used to the current user history API
     *
     * @param startDate   Start date
     * @param endDate     End date
     * @param serviceMode Service mode
     */
    private void callCurrentUserHistoryAPI(String startDate, String endDate, GlobalVariables.SERVICE_MODE serviceMode) {
        // The two dates bound the range. serviceMode travels with the callback, so onSuccess knows
        // which parser should receive the reply.
        HashMap<String, String> map = new HashMap<>();
        map.put("from_date", startDate);
        map.put("to_date", endDate);

        // The auth token is read from the application each time a request is sent.
        RestService.getInstance(this).activityHistory(
                MyApplication.getInstance().getAuthToken(),
                map, new MyCallback<>(this, this, true, serviceMode));
    }

    /**
     * This method is used for getting the current user profile data
     */
    private void callCurrentUserProfileData() {
        RestService.getInstance(this).getProfileData(
                MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.PROFILE_EDIT));
    }

    /**
     * This method is used to calling other user history
     *
     * @param pkValue     Pk value of the other user
     * @param startDate   Start date
     * @param endDate     End date
     * @param serviceMode Service mode
     */
    private void callOtherUserHistoryAPI(int pkValue, String startDate, String endDate, GlobalVariables.SERVICE_MODE serviceMode) {
        // Same request as for the current user, plus a "user" key that holds the viewed user's key
        // as text.
        HashMap<String, String> map = new HashMap<>();
        map.put("from_date", startDate);
        map.put("to_date", endDate);
        map.put("user", String.valueOf(pkValue));

        RestService.getInstance(this).activityHistory(
                MyApplication.getInstance().getAuthToken(),
                map, new MyCallback<>(this, this, true, serviceMode));
    }

    /**
     * This method is used for getting the other user profile
     *
     * @param pkValue Pk value of the user
     */
    private void callOtherUserProfileData(int pkValue) {
        // The reply arrives with PROFILE_OTHER_USER and is handled by updateOtherUserDetails.
        RestService.getInstance(this).getIndividualProfileData(
                MyApplication.getInstance().getAuthToken(),
                pkValue,
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.PROFILE_OTHER_USER));
    }

    /**
     * This method is used for getting the image url
     *
     * @return Image url
     */
    private String getImageUrl() {
        return imageUrl;
    }

    /**
     * This method is used for clearing the graph
     */
    private void hideGraph() {
        // Removing the data lets the chart show the no-data text set in initViews. Notifying and
        // invalidating make the empty state draw at once.
        barChart.clear();
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * This method is used for adding the listeners on the views
     */
    private void initListeners() {
        // Every clickable view routes to onClick, which tells them apart by view ID.
        spinnerChart.setOnItemSelectedListener(this);
        btnChartWeek.setOnClickListener(this);
        btnChartMonth.setOnClickListener(this);
        btnChartHalfYr.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        back.setOnClickListener(this);
        tvEmail.setOnClickListener(this);

        // The week range starts styled as selected, which matches the week request that onResume
        // sends.
        btnChartWeek.setBackgroundResource(R.drawable.duration_select_black_profile);
        btnChartWeek.setTextColor(Color.WHITE);
        profileImage.setOnClickListener(this);
    }

    /**
     * This method is used for initializing the views
     */
    private void initViews() {
        // Every later step reads these view fields, so this must run right after setContentView
        // and before listeners are attached.
        tvEdit = findViewById(R.id.edit);
        firstName = findViewById(R.id.username);
        firstName.setSelected(true);
        tvTeam = findViewById(R.id.team);
        tvEmail = findViewById(R.id.emailid);
        profileImage = findViewById(R.id.imgAvatar);
        spinnerChart = findViewById(R.id.spinner_chart);
        btnChartWeek = findViewById(R.id.btn_week);
        btnChartMonth = findViewById(R.id.btn_month);
        btnChartHalfYr = findViewById(R.id.btn_half_yr);

        ivBadge = findViewById(R.id.iv_badge);
        back = findViewById(R.id.back_arrow);
        barChart = findViewById(R.id.chart_profile_page);
        // With touch turned off the chart cannot be panned or zoomed. The info paint colour sets
        // the colour of the no-data message.
        barChart.setTouchEnabled(false);
        barChart.setNoDataText(getString(R.string.message_no_data));
        barChart.getPaint(Chart.PAINT_INFO).setColor(Color.WHITE);

        tvFitnessMantra = findViewById(R.id.tv_mantra);
        tvUserRank = findViewById(R.id.tv_user_rank);
        ivTrackerConnected = findViewById(R.id.iv_tracker_connctd);
        llActivities = findViewById(R.id.ll_activities);

        tvHighestSteps = findViewById(R.id.tv_hghst_steps);
        tvActivities = findViewById(R.id.tv_actvt_mnth);

        tvAddress = findViewById(R.id.tv_address_user);
        tvAddress.setSelected(true);
        tvConnectedTracker = findViewById(R.id.tv_connected_with);
        tvEmpID = findViewById(R.id.tvEmpID);
        llAddress = findViewById(R.id.ll_address_profile_page);
        llMantra = findViewById(R.id.llMantra);
        llMantra.setVisibility(View.VISIBLE);
    }

    private void openDashboardScreen() {
        // When the screen was opened from the leaderboard it only finishes, which returns to the
        // screen below it. Otherwise the dashboard is opened before finishing.
        if (!isComingFromLeaderBoard) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * This method is used for open the mail client to send mail
     */
    private void openEmailClient() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that handle mail messages. The recipient is
        // whatever the email view currently shows, and the subject and body are left empty.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tvEmail.getText().toString()});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // If no app matches, startActivity throws ActivityNotFoundException and a short toast is
        // shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.message_send_mail)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ProfileActivity.this, R.string.no_email_clients_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used to parse the api response for the week
     *
     * @param responseArg Response
     */
    private void parseWeekResponse(@NonNull Response responseArg) {
        // The body is cast to ActivityHistoryModel. Each history entry is put under its date, and
        // TreeMap keeps the keys in ascending string order. If a date repeats in the response,
        // only its last activity list is kept.
        ActivityHistoryModel activityHistoryModel = (ActivityHistoryModel) responseArg.body();
        Map<String, List<ActivityHistoryModel.HistoryDatum.Activity>> activitiesByDate = new TreeMap<>();
        if (activityHistoryModel.getHistoryData().size() > 0) {
            for (int indexValue = 0, size = activityHistoryModel.getHistoryData().size();
                 indexValue < size; indexValue++) {
                activitiesByDate.put(activityHistoryModel.getHistoryData().get(indexValue).getDate()
                        , activityHistoryModel.getHistoryData().get(indexValue).getActivities());
            }
        }
        prepareWeekData(activitiesByDate);
    }

    /**
     * This method is used for ploting the graph
     *
     * @param xAxisValues    X axis values
     * @param valuesToPlot   Value to plot
     * @param dataSetMessage Data set message
     */
    private void plotGraph(List<String> xAxisValues, List<Integer> valuesToPlot, String dataSetMessage) {
        // A new helper is made for each plot. The white data set and the x labels are handed to it
        // before setBarData applies them to the chart.
        BarGraphUtility barGraphUtility = new BarGraphUtility();
        barGraphUtility.createBarDataSet(valuesToPlot, dataSetMessage, "#ffffff");
        barGraphUtility.defineXLabels(xAxisValues);
        barGraphUtility.setBarData(barChart, true, true, true);
    }

    /**
     * This method is used to parse the response of the one month
     *
     * @param responseArg Response
     */
    private void prepareMonthData(@NonNull Response responseArg) {
        ActivityHistoryModel activityHistoryModel = (ActivityHistoryModel) responseArg.body();

        // Collects one total per group of adjacent history entries that share a week of the month.
        // It also collects one value per activity entry, used for the best single day.
        List<Integer> listStepsOfWeek = new ArrayList<>();
        List<Integer> listDurationOfWeek = new ArrayList<>();
        List<Integer> listDayWiseSteps = new ArrayList<>();
        // totalSteps and totalDuration are reset after each week is pushed. totalDays is never
        // reset, so it counts steps entries above zero over the whole month.
        int totalSteps = 0;
        int totalDuration = 0;
        int totalDays = 0;

        int size;
        // A null body or an empty history gives size 0. The loop is then skipped and every figure
        // ends at zero.
        if (activityHistoryModel != null && activityHistoryModel.getHistoryData().size() > 0) {
            size = activityHistoryModel.getHistoryData().size();
        } else {
            size = 0;
        }
        // Walks the entries in response order, comparing each one only with the entry right after
        // it.
        for (int dateValue = 0; dateValue < size; dateValue++) {
            int numericalDay = calendarUtility.getNumericalDay(activityHistoryModel.getHistoryData().get(dateValue).getDate());
            int currentWeekOfMonth = calendarUtility.getWeekOfMonth(numericalDay);
            int size1 = activityHistoryModel.getHistoryData().get(dateValue).getActivities().size();
            // This inner loop runs exactly once, with previous equal to dateValue + 1, so it
            // checks only the next entry.
            for (int next = dateValue + 1, previous = next; previous > dateValue; previous--) {

                // If the next entry is in the same week, this day's entries are added and continue
                // skips the push, so the week stays open. At the last entry previous equals size,
                // so the check fails and the week is closed.
                if (previous < size && currentWeekOfMonth == calendarUtility.getWeekOfMonth(calendarUtility.getNumericalDay(activityHistoryModel.getHistoryData().get(previous).getDate()))) {
                    for (int indexValue = 0; indexValue < size1; indexValue++) {
                        if (dateValue < size) {
                            // An entry from another source, or one with a null amount, adds 0 to
                            // the day-wise list and nothing to the totals.
                            if (activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getSource().equalsIgnoreCase("steps") && activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() != null) {
                                // One value is appended for each of the day's entries.
                                listDayWiseSteps.add(activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount());
                                totalSteps = activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() + totalSteps;
                                totalDuration = activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getDuration() + totalDuration;
                                if (activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() > 0) {
                                    totalDays = totalDays + 1;
                                }
                            } else {
                                listDayWiseSteps.add(0);
                            }
                        }
                    }
                    continue;
                }
                // Reached when the next entry starts another week or there is no next entry. This
                // day's entries are added, then the week's totals are pushed and reset. For
                // example, days of 1000, 2000 and 500 steps, with the first two in one week, push
                // 3000 and then 500.
                for (int indexValue = 0; indexValue < size1; indexValue++) {

                    if (dateValue < size) {
                        if (activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getSource().equalsIgnoreCase("steps") && activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() != null) {
                            listDayWiseSteps.add(activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount());
                            totalSteps = activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() + totalSteps;
                            totalDuration = activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getDuration() + totalDuration;
                            if (activityHistoryModel.getHistoryData().get(dateValue).getActivities().get(indexValue).getAmount() > 0) {
                                totalDays = totalDays + 1;
                            }
                        } else {
                            listDayWiseSteps.add(0);
                        }
                    }
                }
                listStepsOfWeek.add(totalSteps);
                listDurationOfWeek.add(totalDuration);
                totalSteps = 0;
                totalDuration = 0;
            }
        }
        // Both lists are reversed, so the example above plots as 500, 3000. listSteps and
        // listDuration receive copies for later redraws.
        Collections.reverse(listStepsOfWeek);
        Collections.reverse(listDurationOfWeek);
        listSteps = new ArrayList<>(listStepsOfWeek);
        listDuration = new ArrayList<>(listDurationOfWeek);
        if (listDayWiseSteps.size() > 0) {
            // The "highest steps" label shows the best single day, taken from the day-wise list,
            // not the best week. It is read only when at least one day has an entry.
            highestSteps = Collections.max(listDayWiseSteps);
        } else {
            highestSteps = 0;
        }

        // highestDuration is the best weekly total, while highestSteps is the best single entry.
        // In the example highestSteps is 2000, not 3000.
        if (listDuration.size() > 0) {
            highestDuration = Collections.max(listDurationOfWeek);
        } else {
            highestDuration = 0;
        }

        tvHighestSteps.setText(String.valueOf(highestSteps));
        // The activities label shows totalDays for the whole month.
        tvActivities.setText(String.valueOf(totalDays));

        // The series follows the current spinner text. A missing selection or a steps selection
        // draws steps.
        if (highestSteps > 0 && highestDuration > 0) {
            if (getString(R.string.label_duration).equalsIgnoreCase(spinnerItemSelected)) {
                plotGraph(arrayListWeekInMonth, listDurationOfWeek, getString(R.string.duration));
            } else {
                plotGraph(arrayListWeekInMonth, listStepsOfWeek, getString(R.string.label_steps));
            }
        } else {
            hideGraph();
        }
    }

    /**
     * This method is used for preparing the array of months
     */
    private void prepareMonthsArray(String previousDate) {
        // Labels for the six-month view, built from the given date. prepareSixMonthsData reverses
        // this same list in place, so it is rebuilt before each six-month request.
        arrayListMonths = calendarUtility.getMonthArray(previousDate);
    }

    /**
     * This method is used for parsing the response of the 6 months on success
     *
     * @param responseArg Response
     */
    private void prepareSixMonthsData(@NonNull Response responseArg) {
        // Uses the same grouping as prepareMonthData, except that adjacent history entries are
        // grouped when their month names match, ignoring case.
        ActivityHistoryModel activityHistoryModel = (ActivityHistoryModel) responseArg.body();
        List<Integer> listStepsOfMonth = new ArrayList<>();
        List<Integer> listDurationOfMonth = new ArrayList<>();
        List<Integer> listDayWiseSteps = new ArrayList<>();
        int totalSteps = 0;
        int totalDuration = 0;
        int totalDays = 0;
        if (activityHistoryModel.getHistoryData().size() > 0) {
            int size = activityHistoryModel.getHistoryData().size();
            for (int index = 0; index < size; index++) {
                String currentMonth = calendarUtility.getMonthName(activityHistoryModel.getHistoryData().get(index).getDate());
                int size1 = activityHistoryModel.getHistoryData().get(index).getActivities().size();
                // Runs once per entry and compares it only with the next entry. A match keeps the
                // month open. A different month or the end of the list pushes that month's totals
                // and resets them.
                for (int next = index + 1, previous = next; previous > index; previous--) {
                    if (previous < size && currentMonth.equalsIgnoreCase(calendarUtility.getMonthName(activityHistoryModel.getHistoryData().get(previous).getDate()))) {
                        for (int indexValue = 0; indexValue < size1; indexValue++) {

                            if (index < size) {

                                if (activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getSource().equalsIgnoreCase("steps") && activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() != null) {
                                    listDayWiseSteps.add(activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount());
                                    totalSteps = activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() + totalSteps;
                                    totalDuration = activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getDuration() + totalDuration;
                                    if (activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() > 0) {
                                        totalDays = totalDays + 1;
                                    }
                                } else {
                                    listDayWiseSteps.add(0);
                                }

                            }
                        }
                        continue;
                    }
                    for (int indexValue = 0; indexValue < size1; indexValue++) {

                        if (index < size) {
                            if (activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getSource().equalsIgnoreCase("steps") && activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() != null) {
                                listDayWiseSteps.add(activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount());
                                totalSteps = activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() + totalSteps;
                                totalDuration = activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getDuration() + totalDuration;
                                if (activityHistoryModel.getHistoryData().get(index).getActivities().get(indexValue).getAmount() > 0) {
                                    totalDays = totalDays + 1;
                                }
                            } else {
                                listDayWiseSteps.add(0);
                            }
                        }
                    }
                    listStepsOfMonth.add(totalSteps);
                    listDurationOfMonth.add(totalDuration);
                    totalSteps = 0;
                    totalDuration = 0;
                }
            }
        }

        // The labels and both series are reversed together, so their relative pairing by index is
        // kept.
        Collections.reverse(arrayListMonths);
        Collections.reverse(listStepsOfMonth);
        Collections.reverse(listDurationOfMonth);
        listSteps = new ArrayList<>(listStepsOfMonth);
        listDuration = new ArrayList<>(listDurationOfMonth);
        if (listDayWiseSteps.size() > 0) {
            highestSteps = Collections.max(listDayWiseSteps);
        } else {
            highestSteps = 0;
        }

        // highestDuration is the best monthly total, while highestSteps is the best single steps
        // entry.
        if (listDuration.size() > 0) {
            highestDuration = Collections.max(listDurationOfMonth);
        } else {
            highestDuration = 0;
        }

        tvHighestSteps.setText(String.valueOf(highestSteps));
        tvActivities.setText(String.valueOf(totalDays));

        // Drawn only when both highest values are above zero. Otherwise the chart is cleared.
        if (highestSteps > 0 && highestDuration > 0) {
            if (getString(R.string.label_duration).equalsIgnoreCase(spinnerItemSelected)) {
                plotGraph(arrayListMonths, listDurationOfMonth, getString(R.string.duration));
            } else {
                plotGraph(arrayListMonths, listStepsOfMonth, getString(R.string.label_steps));
            }
        } else {
            hideGraph();
        }
    }

    /**
     * This method is used for preparing the week array
     */
    private void prepareWeekArray() {
        // Labels for the week view come from the string array resource, until a week response
        // replaces them with the names of the days it returns.
        arrayListWeek = new ArrayList<>();

        // The day labels come from a string array resource in its declared order.
        String[] arrayOfDays = getResources().getStringArray(R.array.array_weekdays);
        Collections.addAll(arrayListWeek, arrayOfDays);
    }

    /**
     * This method is used for preparing the week array
     */
    private void prepareWeekArrayForMonth() {
        arrayListWeekInMonth = new ArrayList<>();
        // Builds five labels, the week label text followed by 1 to 5. The month parser may return
        // a different number of weekly totals.
        for (int week = 0; week < 5; week++) {
            arrayListWeekInMonth.add(week, getString(R.string.label_week) + (week + 1));
        }
    }

    /**
     * This method is used for preparing the data for the week
     *
     * @param activitiesByDate The activities of each day, keyed by date
     */
    private void prepareWeekData(@NonNull Map<String, List<ActivityHistoryModel.HistoryDatum.Activity>> activitiesByDate) {
        // Builds one label, one steps value and one duration value per date key, in the map's
        // sorted order.
        List<String> dayOfWeeks = new ArrayList<>();
        List<Integer> listSteps = new ArrayList<>();
        List<Integer> listDuration = new ArrayList<>();
        int activeDays = 0;
        for (Map.Entry<String, List<ActivityHistoryModel.HistoryDatum.Activity>> entry : activitiesByDate.entrySet()) {
            dayOfWeeks.add(calendarUtility.getWeekDayName(entry.getKey()));
            // Zero placeholders are added first. Each later entry then adds to the last slot,
            // which belongs to the current date.
            listSteps.add(0);
            listDuration.add(0);
            List<ActivityHistoryModel.HistoryDatum.Activity> activityValues = entry.getValue();
            int valueSize = activityValues.size();
            for (int index = 0; index < valueSize; index++) {
                // Only entries whose source is "steps" and whose amount is not null are counted. A
                // day's such entries add up in its one bar.
                if (activityValues.get(index).getSource().equalsIgnoreCase("steps") && activityValues.get(index).getAmount() != null) {
                    listSteps.set(listSteps.size() - 1, listSteps.get(listSteps.size() - 1) + activityValues.get(index).getAmount());
                    listDuration.set(listDuration.size() - 1, listDuration.get(listDuration.size() - 1) + activityValues.get(index).getDuration());
                    // Counts one active day for each steps entry above zero.
                    if (activityValues.get(index).getAmount() > 0) {
                        activeDays = activeDays + 1;
                    }
                }
            }
        }
        // Copies go to the fields so onItemSelected can redraw later. The labels become the names
        // of the returned days, replacing the resource labels.
        ProfileActivity.this.listSteps = new ArrayList<>(listSteps);
        ProfileActivity.this.listDuration = new ArrayList<>(listDuration);
        arrayListWeek = new ArrayList<>(dayOfWeeks);
        // Example: day A has a steps entry of 3000 with 20 duration plus one entry from another
        // source, and day B has a steps entry of 0. The result is steps [3000, 0], duration [20,
        // 0], one active day, highest steps 3000 and highest duration 20.
        if (ProfileActivity.this.listSteps.size() > 0) {
            highestSteps = Collections.max(listSteps);
        } else {
            highestSteps = 0;
        }

        if (ProfileActivity.this.listDuration.size() > 0) {
            highestDuration = Collections.max(listDuration);
        } else {
            highestDuration = 0;
        }

        tvHighestSteps.setText(String.valueOf(highestSteps));
        tvActivities.setText(String.valueOf(activeDays));
        // The chart is drawn only when both highest values are above zero, so a week with no
        // duration stays empty.
        if (highestSteps > 0 && highestDuration > 0) {
            if (getString(R.string.label_duration).equalsIgnoreCase(spinnerItemSelected)) {
                plotGraph(arrayListWeek, listDuration, getString(R.string.duration));
            } else {
                plotGraph(arrayListWeek, listSteps, getString(R.string.label_steps));
            }
        } else {
            hideGraph();
        }
    }

    /**
     * This method is used for setting the base Urls for the apis
     */
    private void setBaseURL() {
        // Both addresses come from stored preferences, with empty text when none is stored, and
        // are passed to the application. This runs in onCreate, before onResume sends the first
        // request.
        String baseUrlAPI = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_SERVER",
                "");
        String baseUrlImage = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_IMAGE_SERVER",
                "");
        ((MyApplication) getApplicationContext()).setBaseUrl(baseUrlAPI);
        ((MyApplication) getApplicationContext()).setImgBaseUrl(baseUrlImage);
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    /**
     * This method is used for presenting the activities of user
     *
     * @param activitiesList List of the activities
     */
    private void showActivitiesImages(@NonNull List<ProfileEditModel.Activities> activitiesList) {
        // Earlier icons are removed first, so a second profile response replaces them instead of
        // adding to them.
        llActivities.removeAllViews();
        // Icons at indexes 0 to 4 are added. After the fifth one the method returns, so at most
        // five are shown.
        int lastIconIndex = 4;
        if (activitiesList.size() > 0) {
            for (int index = 0, listSize = activitiesList.size(); index < listSize; index++) {
                ImageView imageView = new ImageView(this);
                // The 80 by 60 pixel params only provide an object to edit. Height and width are
                // then set to 22 times the system density, for example 66 pixels at density 3.
                imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(80, 60));
                imageView.getLayoutParams().height = (int) (22 * Resources.getSystem().getDisplayMetrics().density);
                imageView.getLayoutParams().width = (int) (22 * Resources.getSystem().getDisplayMetrics().density);

                String imageUrl = activitiesList.get(index).getImagePath();
                // The image is loaded only while the activity is running and the path is not
                // empty. The view is added either way, so a skipped load leaves a blank slot.
                if (isActivityRunning && imageUrl != null && !imageUrl.equals("")) {
                    // The activity's image path is appended to the rewards image base address.
                    Glide.with(ProfileActivity.this).load(Constants.REWARDS_IMG_BASE_URL + imageUrl).into(imageView);
                }
                llActivities.addView(imageView);
                if (index == lastIconIndex) {
                    return;
                }

            }
        }

    }


    /**
     * This method is used for initializing the class for current user profile
     */
    private void showCurrentUserProfile() {
        // The profile and week-history requests are sent together. Their replies may arrive in
        // either order, and each updates its own views.
        callCurrentUserProfileData();

        callCurrentUserHistoryAPI(calendarUtility.getWeekStartDate(),
                calendarUtility.getWeekEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_WEEK);
    }

    /**
     * This method is used for initializing the class for other class profile
     */
    private void showOtherUserProfile() {
        // The key and rank come from intent extras, with defaults 1 and 0.
        pkValue = getIntent().getIntExtra("pk", 1);
        rank = getIntent().getIntExtra("rank", 0);
        // The edit link is shown only when the stored email equals the email extra.
        if (SharedDatabase.getInstance(this).getPreferenceValue("email", "").equals(getIntent().getStringExtra("email"))) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.INVISIBLE);
        }
        // The tracker label and icon are made visible for other users.
        tvConnectedTracker.setVisibility(View.VISIBLE);
        ivTrackerConnected.setVisibility(View.VISIBLE);
        callOtherUserProfileData(pkValue);
        callOtherUserHistoryAPI(pkValue, calendarUtility.getWeekStartDate(), calendarUtility.getWeekEndDate(),
                GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_WEEK);
        // The flag is set after the requests are sent, and the replies arrive later through
        // onSuccess.
        isOtherUser = true;
    }

    /**
     * This method is used for appearing the image
     *
     * @param connectedTracker Connected tracker
     * @param ivTrackerConnected   Tracker image identifier
     */
    private void showTrackerImage(@NonNull String connectedTracker, @NonNull ImageView ivTrackerConnected) {
        // Maps a tracker key from the profile to its drawable. An unknown key leaves the
        // background unchanged. A null key makes the switch throw a NullPointerException.
        switch (connectedTracker) {
            case "fitbit":
                ivTrackerConnected.setBackgroundResource(R.drawable.fitbit_profile);
                break;
            case "misfit":
                ivTrackerConnected.setBackgroundResource(R.drawable.misfit_profile);
                break;
            case "garmin":
                ivTrackerConnected.setBackgroundResource(R.drawable.garmin_profile);
                break;
            case "ixsanex":
                ivTrackerConnected.setBackgroundResource(R.drawable.ixsanex_profile);
                break;
            case "s_health":
                ivTrackerConnected.setBackgroundResource(R.drawable.shealth_profile);
                break;
            case "googlefit":
                ivTrackerConnected.setBackgroundResource(R.drawable.googlefit_profile);
                break;
            case "applehealth":
                ivTrackerConnected.setBackgroundResource(R.drawable.apple_health_profile);
                break;
            case "polar":
                ivTrackerConnected.setBackgroundResource(R.drawable.step_polar);
                break;

            case "runkeeper":
                ivTrackerConnected.setBackgroundResource(R.drawable.runkeeper_profile);
                break;

            case "strava":
                ivTrackerConnected.setBackgroundResource(R.drawable.starva_profile);
                break;
            case "xiaomi":
                ivTrackerConnected.setBackgroundResource(R.drawable.mi_profile);
                break;
            case "wechat":
                ivTrackerConnected.setBackgroundResource(R.drawable.wechat_profile);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // openDashboardScreen already finishes the activity before the default back handling runs.
        openDashboardScreen();
        super.onBackPressed();
    }

    @Override
    public void onClick(@NonNull View view) {
        // Each range button sets its flag, rebuilds its labels, requests its range for the current
        // user or the other user, and then restyles all three buttons.
        switch (view.getId()) {
            case R.id.back_arrow:
                openDashboardScreen();
                break;

            case R.id.btn_week:
                // The labels are reset to the resource weekdays here. They are replaced by the
                // returned day names when the reply is parsed.
                isWeekButtonSelected = true;
                isMonthButtonSelected = false;
                isHalfYearButtonSelected = false;
                prepareWeekArray();
                if (isOtherUser) {
                    callOtherUserHistoryAPI(pkValue, calendarUtility.getWeekStartDate(),
                            calendarUtility.getWeekEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_WEEK);
                } else {
                    callCurrentUserHistoryAPI(calendarUtility.getWeekStartDate(),
                            calendarUtility.getWeekEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_WEEK);
                }

                btnChartWeek.setBackgroundResource(R.drawable.duration_select_black_profile);
                btnChartWeek.setTextColor(Color.WHITE);
                btnChartMonth.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartMonth.setTextColor(Color.parseColor("#b0b0b0"));
                btnChartHalfYr.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartHalfYr.setTextColor(Color.parseColor("#b0b0b0"));
                break;

            case R.id.btn_month:
                isWeekButtonSelected = false;
                isMonthButtonSelected = true;
                isHalfYearButtonSelected = false;
                // Five week labels are prepared before the month request, so they are ready when
                // the reply is parsed.
                prepareWeekArrayForMonth();

                if (isOtherUser) {
                    callOtherUserHistoryAPI(pkValue, calendarUtility.getMonthStartDate(),
                            calendarUtility.getMonthEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_MONTH);
                } else {
                    callCurrentUserHistoryAPI(calendarUtility.getMonthStartDate(),
                            calendarUtility.getMonthEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_MONTH);
                }

                btnChartMonth.setBackgroundResource(R.drawable.duration_select_black_profile);
                btnChartMonth.setTextColor(Color.WHITE);
                btnChartWeek.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartWeek.setTextColor(Color.parseColor("#b0b0b0"));
                btnChartHalfYr.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartHalfYr.setTextColor(Color.parseColor("#b0b0b0"));
                break;

            case R.id.btn_half_yr:
                isWeekButtonSelected = false;
                isMonthButtonSelected = false;
                isHalfYearButtonSelected = true;
                // Month labels are built from the current date. The request covers the period from
                // six months back to the end of last month.
                prepareMonthsArray(calendarUtility.getCurrentDate());
                if (isOtherUser) {
                    callOtherUserHistoryAPI(pkValue, calendarUtility.getSixMonthPreviousDate(),
                            calendarUtility.getLastMonthEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_SIX_MONTHS);
                } else {
                    callCurrentUserHistoryAPI(calendarUtility.getSixMonthPreviousDate(),
                            calendarUtility.getLastMonthEndDate(), GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY_SIX_MONTHS);
                }
                btnChartHalfYr.setBackgroundResource(R.drawable.duration_select_black_profile);
                btnChartHalfYr.setTextColor(Color.WHITE);
                btnChartWeek.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartWeek.setTextColor(Color.parseColor("#b0b0b0"));
                btnChartMonth.setBackgroundResource(R.drawable.duration_unselect_white_profile);
                btnChartMonth.setTextColor(Color.parseColor("#b0b0b0"));
                break;

            case R.id.edit:
                // Passes the values saved by the last profile response. The team comes from the
                // visible text, not from teamNumber.
                Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
                intent.putExtra("team", tvTeam.getText().toString());
                intent.putExtra("profile_pic", profilePicUrl);
                intent.putExtra("first_name", firstNameOfUser);
                intent.putExtra("last_name", lastNameOfUser);
                intent.putExtra("teamnumber", teamNumber);
                intent.putExtra("email", emailOfUser);
                intent.putExtra("address", address);
                intent.putExtra("fitness_mantra", fitnessMantra);
                intent.putExtra("isPubliclyVisible", isPubliclyVisible);
                startActivity(intent);
                break;
            case R.id.emailid:
                openEmailClient();
                break;

            case R.id.imgAvatar: {
                // Expands the last recorded picture address from the avatar view.
                ImageUtility.expandImage(ProfileActivity.this, getImageUrl(), profileImage);

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_new);
        initViews();
        initListeners();

        // Base addresses are set before any request is sent, and requests start in onResume.
        setBaseURL();
        addItemsToSpinner();
        // Default week labels exist before the first week reply arrives.
        prepareWeekArray();
        // Vector support from resources is turned on before the badge drawable is set.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ivBadge.setImageResource(R.drawable.badge_profile);

    }

    @Override
    public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
        // The text is kept for the parsers. The position picks the series, 0 for steps and 1 for
        // duration, and the range flags pick the labels.
        spinnerItemSelected = parent.getItemAtPosition(position).toString();
        switch (position) {
            case 0:
                // Uses the highest values from the last parse, so before any data arrives the
                // chart is cleared.
                if (highestSteps > 0 && highestDuration > 0) {
                    if (isWeekButtonSelected) {
                        plotGraph(arrayListWeek, ProfileActivity.this.listSteps, getString(R.string.label_steps));
                    } else if (isMonthButtonSelected) {
                        plotGraph(arrayListWeekInMonth, ProfileActivity.this.listSteps, getString(R.string.label_steps));
                    } else if (isHalfYearButtonSelected) {
                        plotGraph(arrayListMonths, ProfileActivity.this.listSteps, getString(R.string.label_steps));
                    } else {
                        plotGraph(arrayListWeek, ProfileActivity.this.listSteps, getString(R.string.label_steps));
                    }
                } else {
                    hideGraph();
                }

                break;

            case 1:
                if (highestSteps > 0 && highestDuration > 0) {
                    if (isWeekButtonSelected) {
                        plotGraph(arrayListWeek, ProfileActivity.this.listDuration, getString(R.string.duration));
                    } else if (isMonthButtonSelected) {
                        plotGraph(arrayListWeekInMonth, ProfileActivity.this.listDuration, getString(R.string.duration));
                    } else if (isHalfYearButtonSelected) {
                        plotGraph(arrayListMonths, ProfileActivity.this.listDuration, getString(R.string.duration));
                    } else {
                        plotGraph(arrayListWeek, ProfileActivity.this.listDuration, getString(R.string.duration));
                    }
                } else {
                    hideGraph();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops activity icon loading while the screen is paused.
        isActivityRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
        // Only the week flag is set here, and the month and half-year flags keep their values.
        // Week is checked first in onItemSelected, so it wins.
        isWeekButtonSelected = true;

        btnChartWeek.setBackgroundResource(R.drawable.duration_select_black_profile);
        btnChartWeek.setTextColor(Color.WHITE);
        btnChartMonth.setBackgroundResource(R.drawable.duration_unselect_white_profile);
        btnChartMonth.setTextColor(Color.parseColor("#b0b0b0"));
        btnChartHalfYr.setBackgroundResource(R.drawable.duration_unselect_white_profile);
        btnChartHalfYr.setTextColor(Color.parseColor("#b0b0b0"));

        // Opened from the leaderboard, the screen shows either the user's own profile or the
        // chosen user's profile. Any other entry shows the user's own profile. Both requests are
        // sent again on every resume.
        isComingFromLeaderBoard = getIntent().getBooleanExtra("is_coming_from_leaderboard", false);
        if (isComingFromLeaderBoard) {
            // A leaderboard entry whose email matches the stored email is shown as the user's own
            // profile.
            if (SharedDatabase.getInstance(this).getPreferenceValue("email", "").equals(getIntent().getStringExtra("email"))) {
                showCurrentUserProfile();
            } else {
                showOtherUserProfile();
            }
        } else {
            showCurrentUserProfile();
        }

    }

    @Override
    public void onSuccess(@NonNull Response responseArg, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Routes each successful reply by the mode given with its request. Any other mode is
        // ignored.
        switch (serviceMode) {
            case PROFILE_EDIT:
                updateCurrentUserDetails(responseArg);
                break;

            case PROFILE_OTHER_USER:
                updateOtherUserDetails(responseArg);
                break;

            case ACTIVITY_HISTORY_WEEK:
                parseWeekResponse(responseArg);
                break;

            case ACTIVITY_HISTORY_MONTH:
                prepareMonthData(responseArg);
                break;

            case ACTIVITY_HISTORY_SIX_MONTHS:
                prepareSixMonthsData(responseArg);
                break;
            default:
                break;
        }
    }

    /**
     * This method is used for updating the current user details
     *
     * @param responseArg Response
     */
    public void updateCurrentUserDetails(@NonNull Response responseArg) {
        // The body is cast to ProfileEditModel and kept. Email, names and visibility are saved for
        // the edit screen.
        profileEditModel = ((ProfileEditModel) responseArg.body());
        emailOfUser = profileEditModel.getEmail();
        isPubliclyVisible = profileEditModel.getPubliclyVisible();
        firstNameOfUser = profileEditModel.getFirstName();
        lastNameOfUser = profileEditModel.getLastName();

        // Only the first team is kept, as text. With no teams, teamNumber keeps its previous
        // value.
        if (profileEditModel.getTeams().size() > 0) {
            teamNumber = profileEditModel.getTeams().get(0).toString();
        }

        tvEmail.setText(emailOfUser);
        firstName.setText(profileEditModel.getGetFullName());
        address = profileEditModel.getAddress();
        if (address != null && !address.equalsIgnoreCase("")) {
            tvAddress.setText(address);
            llAddress.setVisibility(View.VISIBLE);
        } else {
            llAddress.setVisibility(View.GONE);
        }

        // The team text comes from stored preferences, not from the response.
        tvTeam.setText(SharedDatabase.getInstance(this).getPreferenceValue(
                "team", ""));
        profilePicUrl = profileEditModel.getProfilePic();

        // The rank is read from the private "rank" preferences file, with empty text when it is
        // absent.
        SharedPreferences sharedPreferences = getSharedPreferences("rank", MODE_PRIVATE);
        String userRank = sharedPreferences.getString("rank", "");
        tvUserRank.setText(userRank);

        mConnectedTracker = profileEditModel.getConnectedTracker();
        showTrackerImage(mConnectedTracker, ivTrackerConnected);

        showActivitiesImages(profileEditModel.getListOfActivities());
        fitnessMantra = profileEditModel.getFitnessMantra();
        // A missing or empty mantra shows a prompt string instead. Either text is wrapped in
        // quotes.
        if (fitnessMantra != null && !fitnessMantra.equalsIgnoreCase("")) {
            tvFitnessMantra.setText("\"" + fitnessMantra + "\"");
        } else {
            tvFitnessMantra.setText("\"" + getString(R.string.whats_your_fitness_mantra) + "\"");
        }


        // A picture from the response is loaded as a bitmap, fit to centre, and set directly on
        // the avatar. Its address is recorded even when Glide is skipped, so a tap can still
        // expand it.
        if (profileEditModel.getProfilePic() != null && !profileEditModel.getProfilePic().equals("")) {

            // Glide is started only when ImageUtility accepts this context.
            if (ImageUtility.isValidContextForGlide(this)) {
                Glide.with(this)
                        .asBitmap()
                        .load(profilePicUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                profileImage.setImageBitmap(resource);
                            }
                        });
            }
            setImageUrl(profilePicUrl);
        } else {
            if (ImageUtility.isValidContextForGlide(this)) {
                // Without a picture in the response, the stored picture address is used, or a
                // fixed default address when none is stored.
                profilePicUrl = SharedDatabase.getInstance(this).getPreferenceValue("profile_pic",
                        "https://bit.ly/2LeLRM8");
                Glide.with(this)
                        .asBitmap()
                        .load(profilePicUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                profileImage.setImageBitmap(resource);
                            }
                        });
            }
            setImageUrl(profilePicUrl);
        }
        // %s turns the ID into text whatever its type.
        tvEmpID.setText(String.format("%s", profileEditModel.getEmpID()));
    }

    /**
     * This method is used for the other user details
     *
     * @param responseArg Response
     */
    public void updateOtherUserDetails(@NonNull Response responseArg) {
        // Unlike the current-user path, the team comes from the response and the rank from the
        // intent extra. The names and visibility used for editing are not saved.
        profileEditModel = (ProfileEditModel) responseArg.body();
        firstName.setText(profileEditModel.getGetFullName());
        address = profileEditModel.getAddress();
        if (address != null && !address.equalsIgnoreCase("")) {
            tvAddress.setText(address);
            llAddress.setVisibility(View.VISIBLE);
        } else {
            llAddress.setVisibility(View.GONE);
        }
        tvTeam.setText(profileEditModel.getTeam());
        emailOfUser = profileEditModel.getEmail();
        tvEmail.setText(emailOfUser);
        tvUserRank.setText(String.valueOf(rank));
        fitnessMantra = profileEditModel.getFitnessMantra();
        if (fitnessMantra != null && !fitnessMantra.equalsIgnoreCase("")) {
            tvFitnessMantra.setText("\"" + fitnessMantra + "\"");
        } else {
            // A missing mantra falls back to a different string from the one used for the current
            // user.
            tvFitnessMantra.setText("\"" + getString(R.string.fit_body_fit_mind) + "\"");
        }
        showActivitiesImages(profileEditModel.getListOfActivities());

        mConnectedTracker = profileEditModel.getConnectedTracker();
        showTrackerImage(mConnectedTracker, ivTrackerConnected);

        // The response picture, or the fixed default address when it is empty, is loaded and
        // recorded for the avatar tap.
        String profilePic = profileEditModel.getProfilePic();
        if (profileEditModel.getProfilePic() != null && !profileEditModel.getProfilePic().equals("")) {
            if (ImageUtility.isValidContextForGlide(this)) {
                Glide.with(this)
                        .asBitmap()
                        .load(profilePic)
                        .apply(new RequestOptions().fitCenter())
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                profileImage.setImageBitmap(resource);
                            }
                        });
            }
            setImageUrl(profilePic);
        } else {

            if (ImageUtility.isValidContextForGlide(this)) {
                Glide.with(this)
                        .asBitmap()
                        .load("https://bit.ly/2LeLRM8")
                        .apply(new RequestOptions().fitCenter())
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                profileImage.setImageBitmap(resource);
                            }
                        });
            }
            setImageUrl("https://bit.ly/2LeLRM8");
        }
        tvEmpID.setText(String.format("%s", profileEditModel.getEmpID()));
    }

    /**
     * Failed requests are ignored, so the views keep what they showed before.
     */
    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
    }

    /**
     * Nothing changes when the spinner selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
