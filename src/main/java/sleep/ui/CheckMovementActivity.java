/*
 * Lets the user enter a sleep start and finish time, stores them as integer preferences, arms the
 * start and finish alarms through SleepTrackerHelper, and shows the stored times plus the contents
 * of the helper's config.txt log. onCreate wires the button to promptSleepTimeDialog and renders
 * the screen once. Confirming the dialog clears the log file, saves both times, re-arms both
 * alarms and renders again. The preference keys written here are the same ones SleepTrackerHelper
 * reads back, so the two must stay in step.
 */
package sleep.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evvario.ihp.R;


import sleep.utils.SleepTrackerHelper;


import utils.SharedDatabase;

@SuppressWarnings("FieldCanBeLocal")
public class CheckMovementActivity extends Activity {
    public static final String TAG = CheckMovementActivity.class.getSimpleName();
    public Button btnSleepTracker;
    public TextView tvSleepTrackerInput;
    public TextView tvSleepTrackerInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_movement);
        btnSleepTracker = findViewById(R.id.btnSleepTracker);
        btnSleepTracker.setOnClickListener(view -> promptSleepTimeDialog());
        tvSleepTrackerInfo = findViewById(R.id.tvSleepTrackerInfo);
        tvSleepTrackerInput = findViewById(R.id.tvSleepTrackerInput);
        // Renders straight away so that saved or default times show before the user ever opens the
        // dialog.
        updateScreenInfo();
    }

    /**
     * Builds a non-cancelable dialog from prompt_sleep_dialog with four fields: start hour, start
     * minute, finish hour and finish minute. Cancel saves nothing and only shows a reminder toast.
     */
    private void promptSleepTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.prompt_sleep_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the prompt layout on the dialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText etHour = promptsView
                .findViewById(R.id.et_hour);

        final EditText etMins = promptsView
                .findViewById(R.id.et_mins);

        final EditText etFinishHour = promptsView
                .findViewById(R.id.et_finish_hour);

        final EditText etFinishMins = promptsView
                .findViewById(R.id.et_finish_mins);

        // set dialog buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    // Every field must hold a number; otherwise nothing is cleared or saved.
                    String times = etHour.getText() + ":" + etMins.getText() + ":" + etFinishHour.getText() + ":" + etFinishMins.getText();
                    if (!times.matches("\\d{1,2}:\\d{1,2}:\\d{1,2}:\\d{1,2}")) {
                        Toast.makeText(CheckMovementActivity.this, getString(R.string.message_set_sleep_data), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The log file is emptied before the new times are saved, so the info view
                    // starts blank for the new schedule.
                    SleepTrackerHelper.clearFileContent(this);
                    saveSleepTime(etHour.getText().toString(), etMins.getText().toString());

                    saveSleepFinishTime(etFinishHour.getText().toString(), etFinishMins.getText().toString());

                    Toast.makeText(CheckMovementActivity.this, getString(R.string.message_data_saved), Toast.LENGTH_SHORT).show();

                    // Both alarms must be armed after both saves, because setSleepTimeAlarm and
                    // setFinishSleepTimeAlarm read the hour and minute back from the preferences
                    // that were just written.
                    SleepTrackerHelper.setSleepTimeAlarm(CheckMovementActivity.this);
                    SleepTrackerHelper.setFinishSleepTimeAlarm(CheckMovementActivity.this);
                    updateScreenInfo();
                })
                .setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> {
                            dialog.cancel();
                            Toast.makeText(CheckMovementActivity.this, getString(R.string.message_set_sleep_data), Toast.LENGTH_SHORT).show();
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Callers must pass integer text, because Integer.parseInt throws NumberFormatException on an
     * empty or non-numeric field. These keys are the ones getSleepEndTimeHour and
     * getSleepEndTimeMinutes read.
     */
    private void saveSleepFinishTime(String hours, String minutes) {
        SharedDatabase.getInstance(this).setPreferenceValue("sleep_finish_hour", Integer.parseInt(hours));
        SharedDatabase.getInstance(this).setPreferenceValue("sleep_finish_mins", Integer.parseInt(minutes));
    }

    /**
     * This has the same integer-text precondition as saveSleepFinishTime. These keys are the ones
     * getSleepStartTimeHour and getSleepStartTimeMinutes read.
     */
    private void saveSleepTime(String hours, String minutes) {
        SharedDatabase.getInstance(this).setPreferenceValue("sleep_hour", Integer.parseInt(hours));
        SharedDatabase.getInstance(this).setPreferenceValue("sleep_mins", Integer.parseInt(minutes));
    }

    /**
     * Times are built without zero padding, so a start of 23:05 renders as "23:5". The getters
     * substitute 23:00 for the start and 7:00 for the finish when nothing is stored.
     */
    private void updateScreenInfo() {
        int sleepStartHour = SleepTrackerHelper.getSleepStartTimeHour();
        int sleepStartMins = SleepTrackerHelper.getSleepStartTimeMinutes();
        StringBuilder stringBuilder = new StringBuilder("Start Time").append("\n");
        if (sleepStartHour != -1 && sleepStartMins != -1) {
            stringBuilder.append(sleepStartHour);
            stringBuilder.append(":");
            stringBuilder.append(sleepStartMins);
        } else stringBuilder.append("--:--");
        int sleepEndHours = SleepTrackerHelper.getSleepEndTimeHour();
        int sleepEndMins = SleepTrackerHelper.getSleepEndTimeMinutes();
        stringBuilder.append("\n\n");
        stringBuilder.append("Finish Time");
        stringBuilder.append("\n");
        if (sleepEndHours != -1 && sleepEndMins != -1) {
            stringBuilder.append(sleepEndHours);
            stringBuilder.append(":");
            stringBuilder.append(sleepEndMins);
        } else stringBuilder.append("--:--");

        tvSleepTrackerInput.setText(stringBuilder.toString());
        // Shows config.txt line by line. readFromFile returns an empty string when the file does
        // not exist.
        tvSleepTrackerInfo.setText(SleepTrackerHelper.readFromFile(this));
    }
}
