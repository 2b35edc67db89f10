/*
 * Shows a bottom sheet with four tappable views: a button whose label names the tracker saved in
 * the "selected_tracker" preference, an upload-image button, a manual-steps text and a close icon.
 * Either getInstance or onAttach fills the static context and listener. onCreateView then inflates
 * the layout and labels the tracker button, and onViewCreated forces the sheet fully open at its
 * content height. Every tap dismisses the sheet, and each tap except the close icon then calls one
 * listener method.
 */
package dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import application.MyApplication;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evvario.ihp.R;

import utils.SharedDatabase;

public class BottomSheetUploadImageDialog extends BottomSheetDialogFragment implements View.OnClickListener
{

    /**
     * Holds the raw value read from the "selected_tracker" preference, or an empty string when it
     * is unset. onClick passes it unchanged to the listener, so a value such as "flabuless_app" is
     * reported as stored, not as the name shown on the button.
     */
    public String connectedTracker;
    public Button btnOpenTrackerApp;
    /**
     * Static, so each call to getInstance overwrites the context and listener for every instance.
     * A sheet that the system recreates takes them again from its host in onAttach.
     */
    public static Context mContext;
    public static OnDialogActionListener onDialogActionListener;

    public BottomSheetUploadImageDialog() {
    }

    /**
     * Stores both arguments in the static fields and returns a bare fragment, which the caller
     * still has to show.
     */
    public static BottomSheetUploadImageDialog getInstance(Context context, OnDialogActionListener dialogActionListener)
    {
        mContext = context;
        onDialogActionListener = dialogActionListener;
        return new BottomSheetUploadImageDialog();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mContext is set by the time
        // setOpenTrackerButtonText reads the preference. A parent fragment that implements the
        // listener replaces whatever getInstance stored; otherwise the stored listener is kept.
        mContext = context;
        if (getParentFragment() instanceof OnDialogActionListener)
            onDialogActionListener = (OnDialogActionListener) getParentFragment();
    }

    /**
     * Routes all four clickable views to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void initViews(View dialogView)
    {
        btnOpenTrackerApp = dialogView.findViewById(R.id.btnOpenTrackerApp);
        btnOpenTrackerApp.setOnClickListener(this);
        setOpenTrackerButtonText();

        Button btnUploadImage = dialogView.findViewById(R.id.btnUploadImage);
        btnUploadImage.setOnClickListener(this);

        TextView tvHowManuallyUpdateSteps = dialogView.findViewById(R.id.tvHowManuallyUpdateSteps);
        tvHowManuallyUpdateSteps.setOnClickListener(this);

        ImageView ivCross = dialogView.findViewById(R.id.ivCross);
        ivCross.setOnClickListener(this);
    }

    private void setOpenTrackerButtonText()
    {
        // Each check below joins the open string, a tracker name and the app string with single
        // spaces, so a stored "Garmin" becomes the open text, then garmin, then the app text. All
        // the compared values differ from each other, so at most one check applies; a value that
        // matches none leaves the layout's own text on the button.
        connectedTracker = SharedDatabase.getInstance(mContext).getPreferenceValue("selected_tracker","");

        // Only "fitbit" and "misfit" are compared case-sensitively. The other names also match in
        // any case, for example "GoogleFit".
        if (connectedTracker.equals("fitbit")) {
            String text = String.format("%s %s %s", getString(R.string.open), "fitbit", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equals("misfit")) {
            String text = String.format("%s %s %s", getString(R.string.open), "misfit", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("garmin")) {
            String text = String.format("%s %s %s", getString(R.string.open), "garmin", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("googlefit")) {
            String text = String.format("%s %s %s", getString(R.string.open), "googlefit", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("ixsanex")) {
            String text = String.format("%s %s %s", getString(R.string.open), "ixsanex", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        // The stored "xiaomi" value is shown under the name MiFit.
        if (connectedTracker.equalsIgnoreCase("xiaomi")) {
            String text = String.format("%s %s %s", getString(R.string.open), "MiFit", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("wechat")) {
            String text = String.format("%s %s %s", getString(R.string.open), "wechat", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("polar")) {
            String text = String.format("%s %s %s", getString(R.string.open), "polar", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("strava")) {
            String text = String.format("%s %s %s", getString(R.string.open), "strava", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        if (connectedTracker.equalsIgnoreCase("runkeeper")) {
            String text = String.format("%s %s %s", getString(R.string.open), "runkeeper", getString(R.string.app));
            btnOpenTrackerApp.setText(text);
        }
        // For this value the label depends on other settings. The ixsanex flag is checked first,
        // then the google_fit preference. If neither is set, the button text is left unchanged.
        if (connectedTracker.equals("flabuless_app")) {
            if (MyApplication.getInstance().getIsIxsanexSelected()) {
                String text = String.format("%s %s %s", getString(R.string.open), "ixsanex", getString(R.string.app));
                btnOpenTrackerApp.setText(text);
            } else if (MyApplication.preferences.getBoolean("google_fit", false)) {
                String text = String.format("%s %s %s", getString(R.string.open), "googlefit", getString(R.string.app));
                btnOpenTrackerApp.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each branch calls dismiss before the listener, so the sheet is already closing when the
        // host reacts.
        switch (v.getId())
        {
            case R.id.btnOpenTrackerApp:
                dismiss();
                onDialogActionListener.onOpenTrackerAppClick(connectedTracker);
                break;
            case R.id.btnUploadImage:
                dismiss();
                onDialogActionListener.onUploadImageClick();
                break;
            case R.id.ivCross:
                dismiss();
                break;
            case R.id.tvHowManuallyUpdateSteps:
                dismiss();
                onDialogActionListener.onUpdateStepsManualClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View dialogView = inflater.inflate(R.layout.upload_image_bottom_sheet, container, false);
        initViews(dialogView);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The sheet container's height is only known after layout, so the sizing runs in a global
        // layout listener. It stays registered and repeats on each later layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // design_bottom_sheet is the Material container that wraps this fragment's view
                // inside the dialog.
                final FrameLayout sheetContainer = getDialog().findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(sheetContainer);
                // Wrapping the content and setting the peek height to the measured height make a
                // collapsed sheet show everything. STATE_EXPANDED then opens it fully at once
                // instead of at the default peek height.
                sheetContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                sheetBehavior.setPeekHeight(sheetContainer.getHeight());
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * The host implements this interface. Each method matches one view in the sheet, and the close
     * icon has no method.
     */
    public interface OnDialogActionListener
    {
        void onOpenTrackerAppClick(String connectedTracker);
        void onUploadImageClick();
        void onUpdateStepsManualClick();
    }
}
