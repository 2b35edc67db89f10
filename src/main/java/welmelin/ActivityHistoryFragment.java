package welmelin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * The activity history; argument badge (the drawer's badge count).
 */
public class ActivityHistoryFragment extends Fragment {
    public static final String KEY_BADGE = "badge";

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
        return inflater.inflate(R.layout.fragment_activity_history, container, false);
    }
}
