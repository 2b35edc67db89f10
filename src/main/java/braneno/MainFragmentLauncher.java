/*
 * Shows one onboarding page as a fragment that holds an image. newInstance packs an image resource
 * id and a message string into the arguments bundle, and onCreate reads them back into fields.
 * onCreateView then inflates the page layout and puts the stored image into its image view, so
 * onCreate has to run before onCreateView.
 */
package braneno;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

public class MainFragmentLauncher extends Fragment {

    /**
     * These bundle keys are shared by newInstance and onCreate, so the two must use the same
     * strings or the arguments are not found.
     */
    public static final String IMAGE = "image";
    public static final String MESSAGE = "message";

    //data object we want to retrieve
    public Integer imageResId;
    public String onBoardingMessage;

    public ImageView ivSwipeScreen;
    public TextView tvBraneNo;


    // newInstance constructor for  fragment
    public static MainFragmentLauncher newInstance(String onBoardingMsg, int image) {
        // The values travel through setArguments rather than a constructor, so the platform can
        // rebuild the fragment with the same image and message after it has been destroyed.
        MainFragmentLauncher fragmentFirst = new MainFragmentLauncher();
        Bundle args = new Bundle();
        args.putInt(IMAGE, image);
        args.putString(MESSAGE, onBoardingMsg);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // imageResId stays null when there are no arguments. In that case setImageResource in
        // onCreateView would fail on unboxing.
        if (getArguments() != null) {
            imageResId = getArguments().getInt(IMAGE);
            onBoardingMessage = getArguments().getString(MESSAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_launcher, null);

        // Both views are looked up in the freshly inflated page, but only the image view gets
        // content here.
        ivSwipeScreen = view.findViewById(R.id.iv_swipe_screen);
        tvBraneNo = view.findViewById(R.id.tv_onboarding);
        ivSwipeScreen.setImageResource(imageResId);
        return view;
    }

}
