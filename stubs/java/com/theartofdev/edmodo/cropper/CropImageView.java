// Stand-in for android-image-cropper's CropImageView: shows an image with a centred crop frame of the set aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri originalUri, uri;
        private final Bitmap originalBitmap, bitmap;
        private final Exception error;

        CropResult(Uri originalUri, Bitmap originalBitmap, Uri uri, Bitmap bitmap, Exception error) {
            this.originalUri = originalUri;
            this.originalBitmap = originalBitmap;
            this.uri = uri;
            this.bitmap = bitmap;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Bitmap getOriginalBitmap() {
            return originalBitmap;
        }

        public Uri getUri() {
            return uri;
        }

        /** The cropped image. */
        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final int MAX_SIDE = 2048;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSetImageUriCompleteListener setUriListener;
    private OnCropImageCompleteListener cropListener;
    private Uri imageUri;
    private Bitmap bitmap;
    private int aspectX, aspectY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setUriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /**
     * This only sets the frame's shape: the frame is always the largest centred one and cannot be
     * moved or resized by touch, and no guidelines or dimmed surround are drawn, unlike the real
     * view.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    /** Decodes the image off the main thread (scaled down to at most 2048 px a side) and shows it. */
    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(uri);
                    if (decoded == null) error = new IllegalArgumentException("Cannot decode image " + uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        setImageBitmap(result);
                        if (setUriListener != null) setUriListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                    }
                });
            }
        }).start();
    }

    /** Crops off the main thread and reports to the crop listener, even if the view has been detached. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    cropped = getCroppedImage(source);
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(imageUri, source, null, cropped, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null) cropListener.onCropImageComplete(CropImageView.this, result);
                    }
                });
            }
        }).start();
    }

    public Bitmap getCroppedImage() {
        return getCroppedImage(bitmap);
    }

    private Bitmap getCroppedImage(Bitmap source) {
        if (source == null) throw new IllegalStateException("No image set");
        Rect rect = cropRect(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
    }

    /** The largest centred rectangle of the aspect ratio inside a width x height image. */
    private Rect cropRect(int width, int height) {
        if (aspectX <= 0 || aspectY <= 0) return new Rect(0, 0, width, height);
        int w = width, h = width * aspectY / aspectX;
        if (h > height) {
            h = height;
            w = Math.max(1, height * aspectX / aspectY);
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * EXIF orientation is not read, so a rotated photo shows and crops as stored, whereas the real
     * view turns it upright.
     */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF frame = new RectF(cropRect(bitmap.getWidth(), bitmap.getHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
