/*
 * Fetches the activity history for a window that ends today and shows each day with its non-empty
 * activities as one list entry. The form posts a new activity that ends now and starts the entered
 * number of minutes earlier. Both requests report back through MyCallback to onSuccess or
 * onFailure here, which branch on the service mode. A successful save clears the form and reloads
 * the history.
 */
package welmelin;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import application.MyApplication;
import model.ActivityHistoryModel;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import sleep.utils.SleepTrackerHelper;

/**
 * The activity history; argument badge (the drawer's badge count). Lists the last
 * {@link #DAYS} days, latest first, and records an activity that ends now.
 */
public class ActivityHistoryFragment extends Fragment implements RestCallback {
    /**
     * Argument key under which newInstance stores the badge count.
     */
    public static final String KEY_BADGE = "badge";
    /**
     * Number of calendar days in the history window, today included.
     */
    public static final int DAYS = 30;

    /**
     * Backs the list adapter directly. It is refilled in place and then the adapter is notified.
     */
    public final List<String> days = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @NonNull
    public static ActivityHistoryFragment newInstance(int badge) {
        ActivityHistoryFragment fragment = new ActivityHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BADGE, badge);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_history, container, false);
        // ArrayAdapter works on the days list itself, so changes to days show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, days);
        ((ListView) view.findViewById(R.id.lv_history)).setAdapter(adapter);
        view.findViewById(R.id.btn_save_activity).setOnClickListener(v -> saveActivity(view));
        // The history is requested every time the view is created.
        loadHistory();
        return view;
    }

    private void loadHistory() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        HashMap<String, String> map = new HashMap<>();
        // from_date is 29 days before today. If today is day 30, the range runs from day 1 to day
        // 30, which is 30 days.
        map.put("from_date", format.format(new Date(System.currentTimeMillis() - (DAYS - 1) * DateUtils.DAY_IN_MILLIS)));
        map.put("to_date", format.format(new Date()));
        RestService.getInstance(requireContext()).activityHistory(MyApplication.getInstance().getAuthToken(), map,
                new MyCallback<>(requireActivity(), this, false, GlobalVariables.SERVICE_MODE.ACTIVITY_HISTORY));
    }

    private void saveActivity(View view) {
        String minutes = ((EditText) view.findViewById(R.id.et_minutes)).getText().toString().trim();
        // Empty or zero minutes are rejected with a toast before any request is sent.
        if (minutes.isEmpty() || Integer.parseInt(minutes) == 0) {
            Toast.makeText(requireContext(), R.string.message_enter_duration, Toast.LENGTH_SHORT).show();
            return;
        }
        String steps = ((EditText) view.findViewById(R.id.et_steps)).getText().toString().trim();
        SimpleDateFormat format = new SimpleDateFormat(SleepTrackerHelper.TIME_FORMAT, Locale.ENGLISH);
        long end = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // The spinner position indexes activity_type_values, so that array must be in the same
        // order as the spinner's entries.
        map.put("activity_type", getResources().getStringArray(R.array.activity_type_values)[((Spinner) view.findViewById(R.id.sp_activity_type)).getSelectedItemPosition()]);
        map.put("source", "mobile");
        // With 45 minutes entered, the start time is 45 minutes before the end. The int-by-long
        // product is computed as a long.
        map.put("start_time", format.format(new Date(end - Integer.parseInt(minutes) * DateUtils.MINUTE_IN_MILLIS)));
        map.put("end_time", format.format(new Date(end)));
        // Empty steps are sent as "0".
        map.put("steps", steps.isEmpty() ? "0" : steps);
        RestService.getInstance(requireContext()).saveActivity(MyApplication.getInstance().getAuthToken(), map,
                new MyCallback<>(requireActivity(), this, true, GlobalVariables.SERVICE_MODE.ADD_ACTIVITY));
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // A response can arrive after the fragment is detached, and requireContext would throw
        // then.
        if (!isAdded()) {
            return;
        }
        // After a save, the inputs are cleared and the history is fetched again so the new entry
        // appears.
        if (mode == GlobalVariables.SERVICE_MODE.ADD_ACTIVITY) {
            Toast.makeText(requireContext(), R.string.message_activity_saved, Toast.LENGTH_SHORT).show();
            ((EditText) requireView().findViewById(R.id.et_minutes)).setText("");
            ((EditText) requireView().findViewById(R.id.et_steps)).setText("");
            loadHistory();
            return;
        }
        // Any other mode is treated as a history response, and the old entries are replaced.
        days.clear();
        for (ActivityHistoryModel.HistoryDatum day : ((ActivityHistoryModel) response.body()).getHistoryData()) {
            StringBuilder line = new StringBuilder();
            for (ActivityHistoryModel.HistoryDatum.Activity activity : day.getActivities()) {
                // Activities with zero amount and zero duration are skipped. A day left with no
                // lines is not listed.
                if (activity.getAmount() > 0 || activity.getDuration() > 0) {
                    // A positive amount picks the steps format; otherwise the minutes format is
                    // used. Both formats receive the name, duration and amount in that order. For
                    // example, an amount of 5000 uses the steps format.
                    line.append('\n').append(getString(activity.getAmount() > 0 ? R.string.format_history_steps : R.string.format_history_minutes,
                            name(activity.getSource()), activity.getDuration(), activity.getAmount()));
                }
            }
            if (line.length() > 0) {
                // The date comes first, then each activity on its own line.
                days.add(day.getDate() + line);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The shown name of an activity type; steps and types recorded elsewhere keep their own. */
    private String name(String source) {
        // The match on "steps" ignores case.
        if ("steps".equalsIgnoreCase(source)) {
            return getString(R.string.label_steps);
        }
        // The value's index is used in the names array, so the two arrays must stay parallel. An
        // unknown source is shown as it is.
        int index = Arrays.asList(getResources().getStringArray(R.array.activity_type_values)).indexOf(source);
        return index < 0 ? source : getResources().getStringArray(R.array.activity_type_names)[index];
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        // Shows the failure message only while the fragment is attached.
        if (isAdded()) {
            Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
