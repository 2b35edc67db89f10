/*
 * Lets the user pick one image, copies it into the cache and uploads it with a caption. Tapping
 * the photo opens the system picker. onActivityResult copies the chosen content into a cache file
 * and previews it. Upload sends that file and the caption as a multipart request; on success it
 * returns RESULT_OK and closes, and on failure it only shows the error.
 */
package events;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvario.ihp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import model.EventImageResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

/**
 * Uploads one picked image, with a caption, to the gallery of the event whose pk (a String extra)
 * is given, and returns RESULT_OK once the server has stored it.
 */
public class ActivityAddEventPhoto extends BaseActivity implements RestCallback {
    /**
     * The request code that onActivityResult matches to recognise the picker's reply.
     */
    public static final int REQUEST_PICK_IMAGE = 300;
    public String eventPk;
    public ImageView ivPhoto;
    public EditText edCaption;
    /**
     * Stays null until a pick has been copied, and becomes null again if a later copy fails.
     */
    @Nullable
    public File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_photo);
        eventPk = getIntent().getStringExtra("pk");
        ivPhoto = findViewById(R.id.iv_photo);
        edCaption = findViewById(R.id.ed_caption);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        ivPhoto.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
        findViewById(R.id.tv_upload).setOnClickListener(v -> upload());
    }

    private void upload() {
        // Without a copied file there is nothing to send, so the user is asked to pick an image.
        if (file == null) {
            Toast.makeText(this, R.string.select_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file goes in the multipart part named "image", under its own file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        HashMap<String, RequestBody> map = new HashMap<>();
        // The caption is sent as plain text even when empty.
        map.put("caption", RequestBody.create(MediaType.parse("text/plain"), edCaption.getText().toString()));
        // eventPk must be a decimal integer string, since Integer.parseInt throws otherwise.
        RestService.getInstance(this).saveEventImage(Integer.parseInt(eventPk), body, map,
                new MyCallback<EventImageResponse>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_GALLERY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and replies without a URI are ignored, so the previous selection stays.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The preview shows the URI even if the copy failed, in which case file is null and
            // upload still refuses.
            file = copyToCache(data.getData());
            ivPhoto.setImageURI(data.getData());
        }
    }

    /**
     * The picked content is copied to a file, since the upload needs one.
     */
    @Nullable
    private File copyToCache(Uri uri) {
        // The same cache name is reused, so each pick overwrites the previous copy.
        File target = new File(getCacheDir(), "event_photo.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // The copy runs in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unreadable URI, yields null rather than a partly written
            // file reference.
            return null;
        }
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        Toast.makeText(this, R.string.photo_uploaded, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller that a photo was stored.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
