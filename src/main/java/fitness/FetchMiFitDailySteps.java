/*
 * Reads step deltas from local midnight until now, keeps only Mi Fit's points through stepsPerDay
 * and reports today's total through onDailyStepsReceived. A failed read and a day without Mi Fit
 * points both end with a log line sent through MyApplication and a (null, true) callback.
 */
package fitness;

import android.content.Context;
import android.os.AsyncTask;

import application.MyApplication;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Reads today's steps that Mi Fit wrote to Google Fit, for a connected Xiaomi band, and reports
 * them like FetchFitDailySteps.
 */
public class FetchMiFitDailySteps extends AsyncTask<Void, Void, DataSet> {
    public GoogleApiClient mClient;
    public OnStepsFetchComplete onStepsFetchComplete;

    public FetchMiFitDailySteps(Context context, GoogleApiClient googleApiClient) {
        mClient = googleApiClient;
        onStepsFetchComplete = (OnStepsFetchComplete) context;
    }

    @Override
    public DataSet doInBackground(Void... params) {
        try {
            Calendar startOfDay = Calendar.getInstance();
            // Clearing all four fields gives local midnight, so the range covers today up to the
            // moment of the read.
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);
            DataReadRequest readRequest = new DataReadRequest.Builder().read(DataType.TYPE_STEP_COUNT_DELTA)
                    .setTimeRange(startOfDay.getTimeInMillis(), System.currentTimeMillis(), TimeUnit.MILLISECONDS).build();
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
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Filtering to Mi Fit is always on here; there is no flag as in FetchFitHistorySteps.
        TreeMap<String, Integer> days = dataSet == null ? new TreeMap<>() : FetchFitHistorySteps.stepsPerDay(dataSet, true, dayFormat);
        // Today's key is computed again at this point, so if the day changes between the read and
        // this lookup the total is not found and the result is reported as an error.
        Integer steps = days.get(dayFormat.format(new Date()));
        if (steps == null) {
            MyApplication.getInstance().sendLogsToServer("No Mi Fit steps for today");
            onStepsFetchComplete.onDailyStepsReceived(null, true);
            return;
        }
        HashMap<String, Object> dailySteps = new HashMap<>();
        dailySteps.put("steps", String.valueOf(steps));
        // start_time is the moment of reporting rather than midnight. Pattern Z writes the zone as
        // a numeric offset such as +0530.
        dailySteps.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH).format(new Date()));
        onStepsFetchComplete.onDailyStepsReceived(dailySteps, false);
    }
}
