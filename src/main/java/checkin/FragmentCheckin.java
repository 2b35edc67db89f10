/*
 * Sends one check-in request per button tap and shows the outcome in a message line. The event id
 * travels in the fragment arguments that newInstance sets, so the fragment must be created through
 * it. The request goes through RestService with the app's auth token. Both RestCallback methods
 * check isAdded, because the reply can arrive after the fragment is gone.
 */
package checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.evvario.ihp.R;

import java.util.HashMap;

import model.EventCheckInModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Check-in screen for one event, whose id is the eventId argument: the event's check-in code is
 * sent to event-checkin/ as the password field, as the event details screen sends it. From the
 * side menu the id is 0 and the code alone names the event.
 */
public class FragmentCheckin extends Fragment implements RestCallback {
    public static final String KEY_EVENT_ID = "eventId";
    public EditText etCode;
    public TextView tvMessage;

    /**
     * Keeping the id in the arguments lets it survive the fragment being recreated, which a
     * constructor parameter would not.
     */
    @NonNull
    public static FragmentCheckin newInstance(int eventId) {
        FragmentCheckin fragment = new FragmentCheckin();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etCode = view.findViewById(R.id.et_checkin_code);
        tvMessage = view.findViewById(R.id.tv_checkin_message);
        view.findViewById(R.id.btn_checkin).setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            // Reads the arguments that newInstance set; an id of 0 from the side menu is sent as
            // "0".
            map.put("event", String.valueOf(getArguments().getInt(KEY_EVENT_ID)));
            // The code is trimmed, but an empty code is still sent; the server decides whether it
            // matches.
            map.put("password", etCode.getText().toString().trim());
            RestService.getInstance(getActivity()).eventCheckIn(MyApplication.getInstance().getAuthToken(), map,
                    new MyCallback<EventCheckInModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.EVENT_CHECKIN));
        });
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Only the message line changes, and the typed code stays in the box.
        if (isAdded())
            tvMessage.setText(R.string.message_event_checked_in);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        if (isAdded())
            tvMessage.setText(t.getLocalizedMessage());
    }
}
