// Stand-in for uCrop's crop screen: crops the input to the chosen ratio, scales it to the max size and saves it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike uCrop's screen, where the user moves and sizes the crop frame, this stub shows
        // only a progress bar and crops at once without any input.
        setContentView(new ProgressBar(this));
        final Bundle extras = getIntent().getExtras();
        if (extras.containsKey(UCrop.EXTRA_STATUS_BAR_COLOR)) getWindow().setStatusBarColor(extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                int code = RESULT_OK;
                try {
                    Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT);
                    crop(extras, output);
                    result.putExtra(UCrop.EXTRA_OUTPUT, output);
                } catch (Exception e) {
                    // Failures come back as RESULT_CANCELED here, whereas uCrop reports them with
                    // UCrop.RESULT_ERROR; the throwable sits under EXTRA_ERROR in both.
                    code = RESULT_CANCELED;
                    result.putExtra(UCrop.EXTRA_ERROR, e);
                }
                final int resultCode = code;
                final Intent data = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(resultCode, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void crop(Bundle extras, Uri output) throws Exception {
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT);
        if (input == null || output == null) throw new IllegalArgumentException("Missing input or output uri");
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IllegalArgumentException("Cannot decode image " + input);
        float ratioX = extras.getFloat(UCrop.EXTRA_RATIO_X), ratioY = extras.getFloat(UCrop.EXTRA_RATIO_Y);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            int w = width, h = Math.round(width * ratioY / ratioX);
            if (h > height) {
                h = height;
                w = Math.max(1, Math.round(height * ratioX / ratioY));
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - w) / 2, (height - h) / 2, w, h);
        }
        int maxWidth = extras.getInt(UCrop.EXTRA_MAX_WIDTH), maxHeight = extras.getInt(UCrop.EXTRA_MAX_HEIGHT);
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(extras.getString(UCrop.EXTRA_FORMAT, "JPEG"));
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            bitmap.compress(format, extras.getInt(UCrop.EXTRA_QUALITY, 90), out);
        }
    }
}
