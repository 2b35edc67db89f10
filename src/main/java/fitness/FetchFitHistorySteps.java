/*
 * doInBackground parses the two day strings as local midnights, reads step deltas from Google Fit
 * history over that span and waits up to a minute. onPostExecute groups the points with
 * stepsPerDay and passes them to deliver, which turns each day into a Steps entry. Any exception
 * in the read gives null and so an empty map, which deliver reports as nothing to upload.
 * stepsPerDay and deliver are static so that FetchMiFitDailySteps and FetchSHealthSteps reuse
 * them.
 */
package fitness;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import dashboard.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import model.Steps;

/**
 * Reads the step deltas of a "yyyy-MM-dd" date range (params[0] to params[1]) from Google Fit and
 * reports one total per day. With Xiaomi connected only the steps that Mi Fit wrote count.
 */
public class FetchFitHistorySteps extends AsyncTask<String, Void, DataSet> {

    /**
     * Compared with the package of each point's original data source, not the source that handed
     * the point to Fit.
     */
    public static final String MI_FIT_PACKAGE = "com.xiaomi.hm.health";
    public GoogleApiClient mClient;
    public OnStepsFetchComplete onStepsFetchComplete;
    public boolean isXiaomiConnected;
    /**
     * Uses the device time zone, so parsing and day keys both follow local days.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public FetchFitHistorySteps(Context context, GoogleApiClient googleApiClient, boolean isXiaomiConnected) {
        mClient = googleApiClient;
        onStepsFetchComplete = (OnStepsFetchComplete) context;
        this.isXiaomiConnected = isXiaomiConnected;
    }

    /**
     * Sums the step fields of the data points per local day, keyed by the day's start. Only Mi Fit's
     * points count when onlyMiFit is set.
     */
    public static TreeMap<String, Integer> stepsPerDay(DataSet dataSet, boolean onlyMiFit, SimpleDateFormat dayFormat) {
        TreeMap<String, Integer> days = new TreeMap<>();
        for (DataPoint dp : dataSet.getDataPoints()) {
            if (onlyMiFit && !MI_FIT_PACKAGE.equals(dp.getOriginalDataSource().getAppPackageName()))
                continue;
            // A point is keyed by its end time, so a point from 23:50 to 00:10 counts entirely
            // toward the day it ends on.
            String day = dayFormat.format(new Date(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                // Every field whose name contains "steps" is added; a point with two such fields
                // would be counted twice.
                if (field.getName().contains("steps")) {
                    Integer total = days.get(day);
                    days.put(day, (total == null ? 0 : total) + dp.getValue(field).asInt());
                }
            }
        }
        return days;
    }

    @Override
    public DataSet doInBackground(String... params) {
        try {
            long start = simpleDateFormat.parse(params[0]).getTime();
            // The end is midnight at the start of params[1], so that day's own steps fall outside
            // the range. The same start and end day reads nothing.
            long end = simpleDateFormat.parse(params[1]).getTime();
            DataReadRequest readRequest = new DataReadRequest.Builder().read(DataType.TYPE_STEP_COUNT_DELTA)
                    .setTimeRange(start, end, TimeUnit.MILLISECONDS).build();
            // A parse failure, a null parse result or an error thrown by the read lands in the
            // catch below, and null is returned.
            DataReadResult readResult = Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);
            return readResult.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(DataSet dataSet) {
        super.onPostExecute(dataSet);
        // A null data set becomes an empty map, so deliver still calls back exactly once.
        deliver(dataSet == null ? new TreeMap<>() : stepsPerDay(dataSet, isXiaomiConnected, simpleDateFormat), simpleDateFormat, onStepsFetchComplete);
    }

    /**
     * Reports the per-day totals as bulk steps; nothing read counts as synced, so the dashboard is
     * only reloaded.
     */
    static void deliver(Map<String, Integer> days, SimpleDateFormat dayFormat, OnStepsFetchComplete onStepsFetchComplete) {
        ArrayList<Steps.StepsData> stepsList = new ArrayList<>();
        for (Map.Entry<String, Integer> day : days.entrySet()) {
            try {
                Steps.StepsData step = new Steps().new StepsData();
                // Each day key is parsed back to its local midnight and reformatted with
                // MainActivity's formatter. A key that fails is skipped and the other days are
                // still reported.
                step.setStart_time(MainActivity.formatter_t_z.format(dayFormat.parse(day.getKey())));
                step.setSteps(String.valueOf(day.getValue()));
                stepsList.add(step);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty list is reported with alreadySynced set, which the interface treats as nothing
        // to upload.
        if (stepsList.isEmpty()) {
            onStepsFetchComplete.onBulkStepsReceived(null, true);
        } else {
            Steps steps = new Steps();
            steps.setStepsList(stepsList);
            onStepsFetchComplete.onBulkStepsReceived(steps, false);
        }
    }
}
