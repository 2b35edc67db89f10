/*
 * Shows a three-page guide for entering the day's steps by hand. newInstance keeps the listener in
 * a field and the tracker name in the arguments. onCreateView puts the tracker name in the title,
 * adds one row per page from buildGuide, and wires the close and upload buttons. The upload button
 * may save the opt-out preference, then dismisses the dialog, and only then calls the listener. If
 * the fragment is created without newInstance, the listener stays null and upload only dismisses.
 */
package dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.List;

import model.UpdateStepsGuideModel;

import unnamed.AppHelpers;

import utils.SharedDatabase;

/**
 * Explains, step by step, how to update the day's steps by hand from a screenshot of the tracker's
 * app; its upload button hands over to the listener, which opens the upload sheet.
 */
public class UpdateStepsManualGuideDialogFragment extends DialogFragment {

    public OnPromptToUploadListener onPromptToUploadListener;

    /**
     * @param tracker name of the connected tracker, as stored under selected_tracker
     */
    @NonNull
    public static UpdateStepsManualGuideDialogFragment newInstance(OnPromptToUploadListener listener, String tracker) {
        UpdateStepsManualGuideDialogFragment fragment = new UpdateStepsManualGuideDialogFragment();
        // Kept in a field rather than the Bundle, so it survives only as long as this instance
        // does.
        fragment.onPromptToUploadListener = listener;
        Bundle args = new Bundle();
        args.putString("tracker", tracker);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The guide's pages in order: open the tracker's app, take a screenshot, upload it.
     */
    public List<UpdateStepsGuideModel> buildGuide() {
        // Uses requireContext, so it throws if called before the fragment is attached.
        List<UpdateStepsGuideModel> guide = new ArrayList<>();
        UpdateStepsGuideModel first = new UpdateStepsGuideModel();
        first.setImageResource(R.drawable.ic_guide_open_app);
        first.setStepCount(1);
        // The second and third pages come from AppHelpers.createStepGuideModel, which gets the
        // page before, a text resource, the next image and the step number. The first page gets
        // its image and count set directly.
        UpdateStepsGuideModel second = AppHelpers.createStepGuideModel(requireContext(), R.string.guide_step_open_tracker, first, R.drawable.ic_guide_screenshot, 2);
        UpdateStepsGuideModel third = AppHelpers.createStepGuideModel(requireContext(), R.string.guide_step_screenshot, second, R.drawable.ic_guide_upload, 3);
        // The third page's detail is set to the upload text after it is built.
        third.setStepDetail(getString(R.string.guide_step_upload));
        guide.add(first);
        guide.add(second);
        guide.add(third);
        return guide;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_steps_guide, container, false);
        // A missing tracker argument gives an empty name in the title.
        String tracker = getArguments() == null ? "" : getArguments().getString("tracker", "");
        ((TextView) view.findViewById(R.id.tv_guide_title)).setText(getString(R.string.title_update_steps_guide, tracker == null ? "" : tracker));

        LinearLayout stepsLayout = view.findViewById(R.id.ll_guide_steps);
        for (UpdateStepsGuideModel page : buildGuide()) {
            // Passing the container with attachToRoot false gives the row its layout params
            // without adding it yet; addView adds it below.
            View row = inflater.inflate(R.layout.item_update_steps_guide, stepsLayout, false);
            ((ImageView) row.findViewById(R.id.iv_guide_image)).setImageResource(page.getImageResource());
            ((TextView) row.findViewById(R.id.tv_guide_step_count)).setText(String.valueOf(page.getStepCount()));
            ((TextView) row.findViewById(R.id.tv_guide_step_detail)).setText(page.getStepDetail());
            stepsLayout.addView(row);
        }

        CheckBox dontShowAgain = view.findViewById(R.id.cb_dont_show_again);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_upload_screenshot).setOnClickListener(v -> {
            // Once the user opts out, the dashboard goes straight to the upload sheet.
            if (dontShowAgain.isChecked()) {
                // Writes true only when the box is checked. Leaving it unchecked writes nothing,
                // so an earlier opt-out stays.
                SharedDatabase.getInstance(requireContext()).setPreferenceValue("show_step_sync_dialog", true);
            }
            // Dismissing first means the guide is already closed when the listener opens the
            // upload sheet.
            dismiss();
            if (onPromptToUploadListener != null) {
                onPromptToUploadListener.onPromptToUpload();
            }
        });
        return view;
    }

    public interface OnPromptToUploadListener {
        void onPromptToUpload();
    }
}
