/*
 * Shows a title-less dialog with a time picker that opens at the next full hour, and on Select
 * hands the chosen time to the creating context as a 12-hour string such as "03:05 PM". The
 * context must implement onTimeListener; the constructor casts it and rethrows a cast failure with
 * the same message. Every button click ends by dismissing the dialog.
 */
package events;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.evvario.ihp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;


public class TimePickerDialog extends Dialog implements View.OnClickListener {
    public Button btnCancel, btnSelect;
    public onTimeListener mListener;
    public TimePicker timePicker;

    public TimePickerDialog(@NonNull Context context) {
        super(context);
        try {
            mListener = (onTimeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        }
    }


    private void deliverTime(String sendTime) {
        mListener.onTimeComplete(sendTime);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_select:
                // The Calendar keeps today's date and the current seconds; only hour and minute
                // are replaced, which is enough because just hour, minute and AM/PM are printed.
                Integer hourOfDay = timePicker.getCurrentHour();
                Integer minute = timePicker.getCurrentMinute();

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                String ampm = "";
                // Calendar derives AM_PM from HOUR_OF_DAY: hours 0 to 11 give AM, 12 to 23 give
                // PM.
                switch (calendar.get(Calendar.AM_PM)) {
                    case Calendar.AM:
                        ampm = "AM";
                        break;
                    case Calendar.PM:
                        ampm = "PM";
                        break;
                }

                // "hh" is the 12-hour clock with a leading zero, so 15:05 becomes "03:05 PM" and
                // 0:30 becomes "12:30 AM"; Locale.ENGLISH keeps the output in ASCII digits.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
                String sendTime = sdf.format(calendar.getTime()) + " " + ampm;
                deliverTime(sendTime);
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws, so it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_layout);
        timePicker = findViewById(R.id.timePicker);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSelect = findViewById(R.id.btn_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starts the picker at the next full hour, so at 14:37 it shows 15:00 and at 23:37
            // 0:00. Version M and later use setHour and setMinute; earlier versions use the older
            // setters.
            timePicker.setMinute(0);
            timePicker.setHour((timePicker.getHour() + 1) % 24);
        } else {
            timePicker.setCurrentMinute(0);
            timePicker.setCurrentHour((timePicker.getCurrentHour() + 1) % 24);
        }

        btnSelect.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Receives the formatted time string built in onClick.
     */
    public interface onTimeListener {
        void onTimeComplete(String time);
    }
}
