/*
 * Image helpers: a dp to pixel conversion, a check on whether a context can still be handed to
 * Glide, and a full-screen viewer. expandImage runs that check before it starts a Glide load into
 * the dialog's view.
 */
package utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtility {

    public int dp2px(int dp, Context context) {
        // The density scales dp to pixels and the result is rounded. For example, 10 dp at density
        // 1.5 gives 15, and 16 dp at 2.625 gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Glide may not load into a destroyed or finishing activity; any other context is fine.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        // Unwraps wrappers until it reaches an Activity. The break stops the loop when a wrapper's
        // base is the wrapper itself.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // Non-activity contexts, such as the application context, are accepted.
        return true;
    }

    /**
     * Shows the image full screen over the activity; a tap closes it. Until the address loads,
     * the picture that the small view already shows is used.
     */
    public static void expandImage(Activity activity, String url, ImageView source) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        if (source != null) {
            // The small view's current picture is shown right away as a placeholder.
            imageView.setImageDrawable(source.getDrawable());
        }
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window can be null, so it is checked before the black background is set.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // With a blank address or a dead activity, no load starts and the dialog still opens with
        // only the placeholder.
        if (StringUtility.isNotNullOrEmpty(url) && isValidContextForGlide(activity)) {
            Glide.with(activity).load(url).into(imageView);
        }
        dialog.show();
    }
}
