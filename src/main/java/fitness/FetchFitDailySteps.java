/*
 * Reads today's step total from the Google Fit History API on a background thread and reports it
 * to the context, which must implement OnStepsFetchComplete. doInBackground blocks on the read for
 * up to one minute. onPostExecute then either passes the data set to showDataSet, or reports a
 * failure and logs the status to the server. Each outcome calls onDailyStepsReceived once, except
 * a data set whose points carry no fields, which is only logged.
 */
package fitness;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import dashboard.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FetchFitDailySteps extends AsyncTask<Void, Void, DailyTotalResult> {
    public GoogleApiClient mClient;
    public OnStepsFetchComplete onStepsFetchComplete;

    public FetchFitDailySteps(Context context, GoogleApiClient googleApiClient) {
        mClient = googleApiClient;
        onStepsFetchComplete = (OnStepsFetchComplete) context;

    }

    @NonNull
    private DailyTotalResult getStepDataForToday() {
        // await blocks the calling thread for up to one minute, so this must stay off the main
        // thread, which running it from doInBackground ensures.
        return Fitness.HistoryApi.readDailyTotal(mClient, DataType.TYPE_STEP_COUNT_DELTA).await(1, TimeUnit.MINUTES);
    }


    private void showDataSet(@NonNull DataSet dataSet) {
        HashMap<String, Object> dailySteps = null;
        // for today steps
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
        if (dataSet.getDataPoints().size() > 0) {
            for (DataPoint dp : dataSet.getDataPoints()) {
                for (Field field : dp.getDataType().getFields()) {
                    // A new map is made for each field, so when several points or fields exist
                    // only the value of the last one is kept.
                    dailySteps = new HashMap<>();
                    dailySteps.put("steps", "" + dp.getValue(field));
                    dailySteps.put("start_time", dateFormat.format(new Date()));
                }
            }
            if (dailySteps != null)
                onStepsFetchComplete.onDailyStepsReceived(dailySteps, false);
            else
                MyApplication.getInstance().sendLogsToServer("Daily steps hashmap is null ");
        } else {
            MyApplication.getInstance().sendLogsToServer("Data size is zero");
            // An empty total still counts as handled: the error flag is raised, and today's date
            // is stored as the last posted date.
            onStepsFetchComplete.onDailyStepsReceived(null, true);
            MyApplication.getInstance().setLastStepsPostedDate(MainActivity.yyyyMMdd.format(new Date()));
        }
    }

    @NonNull
    public DailyTotalResult getTodayStepTotal() {
        return getStepDataForToday();
    }

    @Override
    @NonNull
    public DailyTotalResult doInBackground(Void... params) {
        return getTodayStepTotal();
    }

    @Override
    public void onPostExecute(@NonNull DailyTotalResult totalResult) {
        super.onPostExecute(totalResult);
        // When no total came back, the status text, code and message are joined into one English
        // line for the server log.
        if (totalResult.getTotal() != null) {
            showDataSet(totalResult.getTotal());
        } else {
            onStepsFetchComplete.onDailyStepsReceived(null, true);
            String errorMessage = String.format(Locale.ENGLISH, "Did not receive the today's steps from google fit %s %s %s", totalResult.getStatus().toString(), String.valueOf(totalResult.getStatus().getStatusCode()), totalResult.getStatus().getStatusMessage());
            MyApplication.getInstance().sendLogsToServer(errorMessage);
        }

    }
}
