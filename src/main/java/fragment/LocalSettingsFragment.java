/*
 * Settings screen with a language spinner, a profile-visibility switch and the app version. The
 * spinner is matched to the stored language by its index in a string array, and choosing another
 * language stores it and recreates the activity. The switch starts disabled and only gets its
 * listener after the profile reply has set its initial state, so that state change sends no
 * visibility request; later toggles send the new state to the server.
 */
package fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

import java.util.Arrays;

import application.MyApplication;
import dashboard.MainActivity;

import model.ProfileEditModel;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import utilities.AppUtility;
import utilities.CenteredTitleToolbar;
import utils.LocaleHelper;

/**
 * The settings screen of the drawer (position 7): the app's language (LocaleHelper), whether
 * others see the user's profile, and the installed app version.
 */
public class LocalSettingsFragment extends Fragment implements RestCallback {

    public Switch swProfileVisibility;
    /**
     * Built once per fragment and attached in onSuccess; each toggle sends the switch's new
     * checked state as the requested visibility.
     */
    private final CompoundButton.OnCheckedChangeListener visibilityListener = (button, checked) ->
            RestService.getInstance(requireContext()).changeProfileVisibility(MyApplication.getInstance().getAuthToken(),
                    new MyCallback<>(requireActivity(), this, true, GlobalVariables.SERVICE_MODE.PROFILE_VISIBILITY), checked);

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

        String[] codes = getResources().getStringArray(R.array.language_codes);
        Spinner spLanguage = view.findViewById(R.id.sp_language);
        // indexOf gives -1 when the stored language is not in the array, and Math.max turns that
        // into 0, the first entry.
        spLanguage.setSelection(Math.max(0, Arrays.asList(codes).indexOf(LocaleHelper.getLanguage(requireContext()))));
        spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // A Spinner can report its current selection when it is first laid out; this
                // comparison stops that from storing the same language and recreating the activity
                // over and over.
                if (!codes[position].equals(LocaleHelper.getLanguage(requireContext()))) {
                    LocaleHelper.setLocale(requireContext(), codes[position]);
                    // recreate rebuilds the activity so its views are drawn again under the new
                    // locale.
                    requireActivity().recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        swProfileVisibility = view.findViewById(R.id.sw_profile_visibility);
        // Disabled until the profile reply arrives, so the user cannot toggle a state that has not
        // been loaded yet.
        swProfileVisibility.setEnabled(false);
        RestService.getInstance(requireContext()).getProfileData(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(requireActivity(), this, false, GlobalVariables.SERVICE_MODE.PROFILE_EDIT));
        return view;
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // isAdded guards replies that arrive after the fragment has left its activity; a
        // PROFILE_VISIBILITY reply needs no handling here.
        if (mode == GlobalVariables.SERVICE_MODE.PROFILE_EDIT && isAdded()) {
            // setChecked runs before the listener is attached, so loading the stored value does
            // not send it back to the server.
            swProfileVisibility.setChecked(((ProfileEditModel) response.body()).getPubliclyVisible());
            swProfileVisibility.setOnCheckedChangeListener(visibilityListener);
            swProfileVisibility.setEnabled(true);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        // requireContext throws when the fragment is no longer attached, hence the isAdded check.
        if (isAdded()) {
            Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
