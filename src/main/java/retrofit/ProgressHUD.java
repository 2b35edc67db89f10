/*
 * Shows a centered, lightly dimmed loading dialog with a spinning image and an optional message,
 * and the dialog can be made cancelable. The static show method builds and displays the dialog and
 * returns it to the caller, who later dismisses it and can change its text through setMessage. The
 * spinner animation starts from the window focus callback.
 */
package retrofit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvario.ihp.R;

public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The dialog is returned even when displaying it was skipped or failed, so callers always get
     * an instance to dismiss.
     */
    public static ProgressHUD show(final Context context, CharSequence message, boolean indeterminate, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);


        // A null or empty message hides the text view, leaving the spinner alone in the dialog.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = dialog.findViewById(R.id.message);
            txt.setText(message);
        }

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Centers the window and dims what lies behind it to 0.2 on a 0 to 1 scale, where 1 is
        // fully dark.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);


        // Exceptions from displaying are printed and swallowed, so a failure leaves the caller
        // with an unshown dialog instead of a crash.
        try {
            if (!dialog.isShowing() && context != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


        // The animation starts here rather than at construction because an AnimationDrawable does
        // not run before its view is attached to a window. The image background must be an
        // AnimationDrawable, or the cast throws.
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public void setMessage(CharSequence message) {
        // Only a non-empty message is applied. Null or empty input leaves the text and visibility
        // unchanged, so this method cannot hide a message, but it does make visible a message that
        // show had hidden.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

}
