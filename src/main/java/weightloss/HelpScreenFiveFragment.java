/*
 * Inflates the fifth help-page layout and returns it as this fragment's view;
 * HelpingScreenDialogFragment shows it as the last page of its pager.
 */
package weightloss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * Help Screen Fragments
 */
public class HelpScreenFiveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_screen_five, container, false);
    }
}
