package rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * The rewards list; arguments badge (the drawer's badge count) and isForMapView.
 */
public class RewardsFragment extends Fragment {
    public static final String KEY_BADGE = "badge";
    public static final String KEY_IS_FOR_MAP_VIEW = "isForMapView";

    @NonNull
    public static RewardsFragment newInstance(int badge, boolean isForMapView) {
        RewardsFragment fragment = new RewardsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BADGE, badge);
        bundle.putBoolean(KEY_IS_FOR_MAP_VIEW, isForMapView);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }
}
