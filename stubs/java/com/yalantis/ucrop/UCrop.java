// Stand-in for the uCrop library: builds the request that UCropActivity carries out.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_INPUT = "ucrop.InputUri", EXTRA_OUTPUT = "ucrop.OutputUri", EXTRA_ERROR = "ucrop.Error";
    static final String EXTRA_RATIO_X = "ucrop.RatioX", EXTRA_RATIO_Y = "ucrop.RatioY";
    static final String EXTRA_MAX_WIDTH = "ucrop.MaxWidth", EXTRA_MAX_HEIGHT = "ucrop.MaxHeight";
    static final String EXTRA_FORMAT = "ucrop.Format", EXTRA_QUALITY = "ucrop.Quality", EXTRA_STATUS_BAR_COLOR = "ucrop.StatusBarColor";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /** Keeps the picture's own proportions: nothing is cut away. */
    public UCrop useSourceImageAspectRatio() {
        extras.putFloat(EXTRA_RATIO_X, 0);
        extras.putFloat(EXTRA_RATIO_Y, 0);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class Options {

        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_QUALITY, quality);
        }

        /** The crop screen has no toolbar of its own, so its colours are kept only with the request. */
        public void setToolbarColor(int color) {
            // uCrop's own crop screen shows a toolbar in this colour; UCropActivity here never
            // reads it.
            bundle.putInt("ucrop.ToolbarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt("ucrop.ToolbarWidgetColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** The ratio at selectedIndex is the one applied. */
        public void setAspectRatioOptions(int selectedIndex, AspectRatio... ratios) {
            // uCrop offers every ratio in the list as a choice on its screen; this stub keeps only
            // the one at selectedIndex and drops the rest.
            bundle.putFloat(EXTRA_RATIO_X, ratios[selectedIndex].getAspectRatioX());
            bundle.putFloat(EXTRA_RATIO_Y, ratios[selectedIndex].getAspectRatioY());
        }
    }
}
