/*
 * Displays one image in a help pager page. The caller creates the fragment with newInstance and
 * sets the image resource with setImageResource. onCreateView then inflates the page and loads that
 * resource into the ImageView through Glide. If myBitmap is set, it is recycled and cleared when
 * the view is destroyed.
 */
package weightloss;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

/**
 * Helping Pager screen fragment
 */
public class HelpingScreenPagerFragment extends Fragment {

    public ImageView ivImage;
    /**
     * The resource passed to Glide. It must be set through setImageResource before onCreateView runs,
     * because the image is loaded only at that point.
     */
    public Integer imageResource;
    @Nullable
    public Bitmap myBitmap;

    @NonNull
    public static HelpingScreenPagerFragment newInstance() {
        return new HelpingScreenPagerFragment();
    }

    /********************
     * Life Cycle Method
     ***************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.helping_screen_pager_fragment, container, false);

        ivImage = view.findViewById(R.id.ivImageView);
        setImageInViewPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != myBitmap) {
            myBitmap.recycle();
            myBitmap = null;
        }
    }

    /**
     * Load the image resource into the view pager page
     */
    public void setImageInViewPager() {
        // An OutOfMemoryError during the load is caught and logged, a garbage collection is
        // requested, and the page is left without an image instead of crashing.
        try {
            Glide.with(getActivity()).load(imageResource).into(ivImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    public void setImageResource(Integer imageResource) {
        this.imageResource = imageResource;
    }
}
