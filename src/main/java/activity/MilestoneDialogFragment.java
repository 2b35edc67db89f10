package activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.evvario.ihp.R;

import constants.Constants;

/**
 * The pop-up picture of a reached steps milestone ("pop_up_image" argument, a path on the image
 * server). A tap closes it, and the listener then undoes the dashboard's dimming.
 */
public class MilestoneDialogFragment extends DialogFragment {

    public interface onPopUpDialogDismiss {
        void clearScreenAlpha();
    }

    public onPopUpDialogDismiss dismissListener;

    public MilestoneDialogFragment() {
    }

    public MilestoneDialogFragment(onPopUpDialogDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_milestone, container, false);
        ImageView imageView = view.findViewById(R.id.iv_milestone);
        String image = getArguments() != null ? getArguments().getString("pop_up_image") : null;
        if (image != null) {
            // In the dialog's window the view has no size until it shows a picture: load it at its own.
            Glide.with(this).load(Constants.REWARDS_IMG_BASE_URL + image).override(Target.SIZE_ORIGINAL).into(imageView);
        }
        imageView.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.clearScreenAlpha();
        }
    }
}
