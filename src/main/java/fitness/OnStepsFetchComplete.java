package fitness;

import java.util.HashMap;

import model.Steps;

/**
 * Receives the steps that a step source read. hasError (or alreadySynced) set means there is
 * nothing to upload.
 */
public interface OnStepsFetchComplete {
    void onBulkStepsReceived(Steps steps, boolean alreadySynced);

    void onBulkStepsReceivedFromIxsanex(Steps steps, boolean hasError, String errorMessage);

    void onDailyStepsReceived(HashMap<String, Object> steps, boolean hasError);

    void onDailyStepsReceivedFromIxsanex(HashMap<String, Object> dailySteps, boolean hasError, String errorMessage);

    void onFakeStepsReceived(Steps steps, boolean alreadySynced);
}
