/*
 * Builds a platform date picker whose earliest selectable day is today plus the day offset stored
 * in the fragment's arguments, and hands the chosen day to the attached activity as text. The
 * offset only reaches onCreateDialog when the fragment was made through newInstance. mListener is
 * set in onAttach, which runs before the dialog can report a date.
 */
package events;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar dialog whose choice reaches the host activity as "yyyy-MM-dd" through onCompleteListener.
 * The int given to newInstance is how many days from today the earliest selectable date lies.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    /**
     * Bundle key for the day offset that newInstance writes and onCreateDialog reads.
     */
    public static final String KEY_MIN_DAYS = "min_days";
    /**
     * Assigned in onAttach by casting the host, so a host that does not implement
     * onCompleteListener fails there with a ClassCastException.
     */
    public onCompleteListener mListener;

    public interface onCompleteListener {
        void onComplete(String date);
    }

    @NonNull
    public static DatePickerDialog newInstance(int minDaysFromToday) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MIN_DAYS, minDaysFromToday);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement onCompleteListener.
        mListener = (onCompleteListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Without arguments the offset is 0, so the picker opens on today. An offset of 2 moves
        // both the opening day and the minimum two days ahead.
        calendar.add(Calendar.DAY_OF_MONTH, getArguments() == null ? 0 : getArguments().getInt(KEY_MIN_DAYS));
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Moves the minimum from the current time back to the first minute of that day; seconds
        // and milliseconds keep their current values.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The month arrives zero-based from the picker, as Calendar expects. Only the date part is
        // formatted, so the current time of day left in the calendar does not matter.
        calendar.set(year, month, dayOfMonth);
        mListener.onComplete(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()));
    }
}
