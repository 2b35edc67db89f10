/*
 * Reads raw step-count data from the Google Fit History API for a date range and keeps only
 * positive step values whose original source stream is "user_input", reporting them to the
 * context, which must implement OnStepsFetchComplete. execute takes the start and end dates as two
 * "yyyy-MM-dd" strings. doInBackground runs a blocking read and returns null on any exception
 * inside the read. onPostExecute resets stepsList, filters the data set into it and calls
 * onFakeStepsReceived once, raising the error flag when nothing remains.
 */
package fitness;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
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
import java.util.concurrent.TimeUnit;

import model.Steps;

public class FetchFitFakeSteps extends AsyncTask<String, Void, DataSet> {

    public GoogleApiClient mClient;
    public OnStepsFetchComplete onStepsFetchComplete;
    /**
     * Filled by showDataSetForFakeSteps and recreated by onPostExecute before each fill, so it
     * holds no entries from an earlier run.
     */
    public ArrayList<Steps.StepsData> stepsList;
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


    public FetchFitFakeSteps(Context context, GoogleApiClient googleApiClient) {
        mClient = googleApiClient;
        onStepsFetchComplete = (OnStepsFetchComplete) context;
    }

    private DataSet getFakeStepsDataSet(String startDate, String endDate) {
        try {
            // Both dates parse to local midnight, so the range ends at the start of endDate; to
            // cover one whole day, pass that day and the next one.
            Date startTime = simpleDateFormat.parse(startDate);
            Date endTime = simpleDateFormat.parse(endDate);

            long startMillis = startTime.getTime();
            long endMillis = endTime.getTime();


            DataReadRequest readRequest = new DataReadRequest.Builder().read(DataType.TYPE_STEP_COUNT_DELTA).setTimeRange(startMillis, endMillis, TimeUnit.MILLISECONDS).build();
            // await without a timeout blocks this background thread until the read returns.
            DataReadResult readResult = Fitness.HistoryApi.readData(mClient, readRequest).await();

            return readResult.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);
        } catch (Exception e) {
            Crashlytics.log("Something went wrong while fetching fake steps");
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return null;
    }

    private void showDataSetForFakeSteps(DataSet dataSet) {
        Steps.StepsData step;
        for (DataPoint dp : dataSet.getDataPoints()) {
            long endTime = dp.getEndTime(TimeUnit.MILLISECONDS);
            Date date = new Date(endTime);
            String appName = dp.getOriginalDataSource().getStreamName();
            for (Field field : dp.getDataType().getFields()) {
                if (field.getName().contains("steps") && appName.equalsIgnoreCase("user_input")) {
                    step = new Steps().new StepsData();
                    // The entry's time is the end time of the data point, formatted with
                    // MainActivity.formatter_t_z.
                    step.setStart_time(MainActivity.formatter_t_z.format(date));
                    step.setSteps(dp.getValue(field).toString());
                    // Zero values are dropped, so a range holding only zero counts is reported as
                    // an error.
                    if (dp.getValue(field).asInt() > 0)
                        stepsList.add(step);
                }
            }
        }
    }

    @Override
    public DataSet doInBackground(String... params) {
        // Requires at least two parameters, start date first and end date second.
        return getFakeStepsDataSet(params[0], params[1]);
    }

    @Override
    public void onPostExecute(DataSet dataSet) {
        super.onPostExecute(dataSet);
        stepsList = new ArrayList<>();
        if (dataSet != null) {
            showDataSetForFakeSteps(dataSet);
            if (stepsList.size() > 0) {
                Steps steps = new Steps();
                steps.setStepsList(stepsList);
                onStepsFetchComplete.onFakeStepsReceived(steps, false);
            } else {
                onStepsFetchComplete.onFakeStepsReceived(null, true);
            }
        } else {
            onStepsFetchComplete.onFakeStepsReceived(null, true);
        }
    }
}
