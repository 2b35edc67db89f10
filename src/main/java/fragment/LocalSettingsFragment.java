package fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;

/**
 * The settings screen of the drawer (position 7); it shows the installed app version.
 */
public class LocalSettingsFragment extends Fragment {

    @NonNull
    public static LocalSettingsFragment newInstance() {
        return new LocalSettingsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        CenteredTitleToolbar toolbar = ((MainActivity) requireActivity()).getToolbar();
        toolbar.setTitle(getString(R.string.title_settings).toUpperCase());
        AppUtility.formatToolbar(toolbar, requireContext(), 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);
        toolbar.setNavigationOnClickListener(v -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));
        ((TextView) view.findViewById(R.id.tv_app_version)).setText(getString(R.string.label_app_version, AppUtility.getAppVersion(requireContext())));
        return view;
    }
}
