/*
 * Inflates the first help-page layout and returns it as this fragment's view;
 * HelpingScreenDialogFragment shows it first, at pager index 0.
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

public class HelpScreenOneFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_screen_one, container, false);
    }
}
