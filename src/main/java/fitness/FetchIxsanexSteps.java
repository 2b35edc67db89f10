/*
 * getSteps passes the stored startDate and endDate unchanged to the Ixsanex SDK, which answers
 * through one of two callback methods. A non-empty activity list is mapped entry by entry into a
 * fresh stepsList and wrapped in a Steps object. An empty list is reported like a failure, but
 * with the app's own error string instead of the SDK message. The message argument is an empty
 * string on success.
 */
package fitness;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.ActivityHistoryCallback;
import com.ixsanex.sdk.model.DailyActivity;
import com.ixsanex.sdk.model.ErrorInfo;
import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.List;

import model.Steps;

/**
 * Reads daily activity history for a date range from the Ixsanex SDK and reports it to the context,
 * which must implement OnStepsFetchComplete.
 */
public class FetchIxsanexSteps {


    public OnStepsFetchComplete onStepsFetchComplete;
    /**
     * Passed to the SDK as given; this class neither parses nor checks their format.
     */
    public String startDate, endDate;
    public ArrayList<Steps.StepsData> stepsList;
    /**
     * Kept for reading the error string resource when the SDK returns no activities.
     */
    public Context context;

    public FetchIxsanexSteps(Context context, String startDate, String endDate) {
        this.context = context;
        onStepsFetchComplete = (OnStepsFetchComplete) context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void getSteps() {

        // getSteps returns nothing itself; the outcome is delivered only through this callback to
        // onBulkStepsReceivedFromIxsanex.
        IxsanexManager.getInstance().getActivityHistory(startDate, endDate, new ActivityHistoryCallback() {
            @Override
            public void onFailed(@NonNull ErrorInfo errorInfo) {
                // Every outcome calls onBulkStepsReceivedFromIxsanex exactly once; on failure steps
                // are null and the error flag is true.
                onStepsFetchComplete.onBulkStepsReceivedFromIxsanex(null, true, errorInfo.getMessage());
            }

            @Override
            public void onSuccess(@NonNull List<DailyActivity> activityList) {
                if (activityList.size() > 0) {
                    // convert each daily activity into a steps entry, distance in metres
                    stepsList = new ArrayList<>();
                    for (int i = 0; i < activityList.size(); i++) {
                        Steps.StepsData stepsData = new Steps().new StepsData();
                        // The SDK's date string is stored as start_time without reformatting.
                        stepsData.setStart_time(activityList.get(i).getDate());
                        stepsData.setSteps(String.valueOf(activityList.get(i).getSteps()));
                        // Multiplying by 1000 and casting to int truncates, so a distance of
                        // 1.2345 becomes 1234.
                        stepsData.setTotal_distance((int) (1000 * activityList.get(i).getDistance()));
                        stepsData.setTotal_calories(activityList.get(i).getCalories());
                        stepsData.setDuration(activityList.get(i).getActiveTime());
                        stepsList.add(stepsData);
                    }
                    if (stepsList.size() > 0) {
                        Steps steps = new Steps();
                        steps.setStepsList(stepsList);
                        onStepsFetchComplete.onBulkStepsReceivedFromIxsanex(steps, false, "");
                    } else {
                        onStepsFetchComplete.onBulkStepsReceivedFromIxsanex(null, true, context.getString(R.string.something_went_wrong_steps_ixsanex));
                    }
                } else {
                    onStepsFetchComplete.onBulkStepsReceivedFromIxsanex(null, true, context.getString(R.string.something_went_wrong_steps_ixsanex));
                }
            }
        });
    }
}
