package checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * Check-in screen for one event, whose id is the eventId argument.
 */
public class FragmentCheckin extends Fragment {
    public static final String KEY_EVENT_ID = "eventId";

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
}
