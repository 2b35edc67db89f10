// Stand-in for nguyenhoanglam's ImagePicker builder: picks from the media store's images (see ImagePickerActivity).
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {

    public static final int RC_PICK_IMAGES = 100;
    public static final String EXTRA_SELECTED_IMAGES = "ImagePickerImages";
    static final String EXTRA_MULTIPLE = "imagepicker.Multiple", EXTRA_MAX_SIZE = "imagepicker.MaxSize",
            EXTRA_KEEP_SCREEN_ON = "imagepicker.KeepScreenOn";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    // The picker is a plain list in the platform's style, so the colours and titles below have nothing to style.
    public ImagePicker setToolbarColor(String color) {
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        return this;
    }

    public ImagePicker setImageTitle(String title) {
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        return this;
    }

    public ImagePicker setLimitMessage(String message) {
        return this;
    }

    /**
     * Folder mode, the camera tile, camera-only mode and the save path are ignored here, so the
     * list shows every media-store image ungrouped and never opens the camera, unlike the real
     * library.
     */
    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        return this;
    }

    public ImagePicker setSavePath(String path) {
        return this;
    }

    /**
     * Ignored, so nothing starts ticked; the real picker preselects these images.
     */
    public ImagePicker setSelectedImages(ArrayList<Image> images) {
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        intent.putExtra(EXTRA_MULTIPLE, multipleMode);
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    /** The picked images come back to onActivityResult(RC_PICK_IMAGES) as a parcelable list under EXTRA_SELECTED_IMAGES. */
    public void start() {
        activity.startActivityForResult(intent, RC_PICK_IMAGES);
    }
}
