/*
 * Both start methods build a local-time range and pass it to readStepsPerDay, which queries
 * Samsung Health asynchronously and sums the records per day into a TreeMap. The callback then
 * turns the map into a daily map or, through FetchFitHistorySteps.deliver, into bulk Steps.
 * isStopped is cleared by each start and checked only when a result arrives, so stop suppresses
 * callbacks that have not fired yet. A read that throws straight away is reported as an empty map.
 */
package fitness;

import android.content.Context;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import dashboard.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;


/**
 * Reads step counts from Samsung Health: today's total (start) or one total per day of a
 * "yyyy-MM-dd" range (startFetchingHistorySteps), reported to the context's OnStepsFetchComplete.
 * After stop, results still on their way are dropped.
 */
public class FetchSHealthSteps {

    public HealthDataStore mStore;
    public OnStepsFetchComplete onStepsFetchComplete;
    public boolean isStopped;
    /**
     * Uses the device time zone and is shared by range parsing and the per-day keys.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public FetchSHealthSteps(Context context, HealthDataStore store) {
        mStore = store;
        onStepsFetchComplete = (OnStepsFetchComplete) context;
    }

    public void start() {
        isStopped = false;
        String today = dayFormat.format(new Date());
        // The range runs from local midnight to now, so the map holds at most today's key. If that
        // key is missing, there were no records and the error callback fires.
        readStepsPerDay(startOfDay(new Date()), System.currentTimeMillis(), days -> {
            Integer steps = days.get(today);
            if (steps == null) {
                onStepsFetchComplete.onDailyStepsReceived(null, true);
                return;
            }
            HashMap<String, Object> dailySteps = new HashMap<>();
            dailySteps.put("steps", String.valueOf(steps));
            // start_time is the moment of reporting, formatted like the bulk entries' start times
            // in deliver.
            dailySteps.put("start_time", MainActivity.formatter_t_z.format(new Date()));
            onStepsFetchComplete.onDailyStepsReceived(dailySteps, false);
        });
    }

    public void startFetchingHistorySteps(String startDate, String endDate) {
        isStopped = false;
        try {
            long start = startOfDay(dayFormat.parse(startDate));
            // Adding one day makes the end exclusive at the next midnight, so the end date is
            // included. The same start and end day reads that whole day, unlike
            // FetchFitHistorySteps, which stops at the end day's midnight.
            long end = startOfDay(dayFormat.parse(endDate)) + 24 * 60 * 60 * 1000L;
            readStepsPerDay(start, end, days -> FetchFitHistorySteps.deliver(days, dayFormat, onStepsFetchComplete));
        } catch (Exception e) {
            e.printStackTrace();
            onStepsFetchComplete.onBulkStepsReceived(null, true);
        }
    }

    public void stop() {
        isStopped = true;
    }

    private long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the step count records that start in [start, end) and sums them per local day.
     */
    private void readStepsPerDay(long start, long end, OnDaysRead onDaysRead) {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(HealthConstants.StepCount.HEALTH_DATA_TYPE)
                .setLocalTimeRange(HealthConstants.StepCount.START_TIME, HealthConstants.StepCount.TIME_OFFSET, start, end)
                .build();
        try {
            resolver.read(request).setResultListener(result -> {
                TreeMap<String, Integer> days = new TreeMap<>();
                try {
                    for (HealthData data : result) {
                        // Records are keyed by their start time, so a record starting at 23:55
                        // counts toward that day even if it ends after midnight.
                        String day = dayFormat.format(new Date(data.getLong(HealthConstants.StepCount.START_TIME)));
                        Integer total = days.get(day);
                        days.put(day, (total == null ? 0 : total) + data.getInt(HealthConstants.StepCount.COUNT));
                    }
                } finally {
                    // The result is closed even when reading a record throws.
                    result.close();
                }
                // The map is built and the result closed even after stop; only the callback is
                // skipped.
                if (!isStopped)
                    onDaysRead.onDaysRead(days);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure becomes an empty map, which start reports as (null, true) and
            // deliver reports as nothing to upload.
            if (!isStopped)
                onDaysRead.onDaysRead(new TreeMap<>());
        }
    }

    private interface OnDaysRead {
        void onDaysRead(TreeMap<String, Integer> days);
    }
}
