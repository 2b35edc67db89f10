/*
 * Lets the signed-in user change their profile and sends the changes as a chain of requests.
 * onCreate fills the form from the intent extras and keeps those values as the baseline. Picking a
 * picture only records its Uri, which save reads later. Each successful request returns to
 * onSuccess, which uses the finished service mode to choose the next request or close the screen.
 */
package welmelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import application.MyApplication;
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
import utils.SharedDatabase;

/**
 * Editing one's own profile, from the values that ProfileActivity sends: team, profile_pic,
 * first_name, last_name, teamnumber, email, address, fitness_mantra and isPubliclyVisible.
 * Saving sends the name, address, mantra and a picked picture (PUT users/current/), then the
 * visibility and the e-mail address where they changed.
 */
public class EditProfileActivity extends BaseActivity implements RestCallback {
    /**
     * Request code that matches the gallery result in onActivityResult to the pick started by the
     * picture button.
     */
    private static final int PICK_PICTURE = 1;
    /**
     * The body that AsyncRequest's PUT sends.
     */
    @NonNull
    public static JSONObject jsonObject = new JSONObject();
    /**
     * Values from the caller: email and isPubliclyVisible never change after onCreate, so
     * onSuccess can compare the form against them.
     */
    public String team, profilePic, firstName, lastName, teamNumber, email, address, fitnessMantra;
    public boolean isPubliclyVisible;
    public EditText etFirstName, etLastName, etAddress, etMantra, etEmail;
    public CheckBox cbPublic;
    public TextView tvMessage;
    /**
     * Null until a picture is picked; a later pick replaces an earlier one.
     */
    @Nullable
    public Uri pictureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        team = getIntent().getStringExtra("team");
        profilePic = getIntent().getStringExtra("profile_pic");
        firstName = getIntent().getStringExtra("first_name");
        lastName = getIntent().getStringExtra("last_name");
        teamNumber = getIntent().getStringExtra("teamnumber");
        email = getIntent().getStringExtra("email");
        address = getIntent().getStringExtra("address");
        fitnessMantra = getIntent().getStringExtra("fitness_mantra");
        isPubliclyVisible = getIntent().getBooleanExtra("isPubliclyVisible", false);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etAddress = findViewById(R.id.et_address);
        etMantra = findViewById(R.id.et_mantra);
        etEmail = findViewById(R.id.et_email);
        cbPublic = findViewById(R.id.cb_public);
        tvMessage = findViewById(R.id.tv_edit_message);
        // The current picture, loaded as ProfileActivity loads it.
        Glide.with(this).asBitmap().load(profilePic).apply(new RequestOptions().fitCenter())
                .into((ImageView) findViewById(R.id.iv_profile_pic));
        ((TextView) findViewById(R.id.tv_team)).setText(team);
        etFirstName.setText(firstName);
        etLastName.setText(lastName);
        etAddress.setText(address);
        etMantra.setText(fitnessMantra);
        etEmail.setText(email);
        cbPublic.setChecked(isPubliclyVisible);
        findViewById(R.id.btn_pick_picture).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE));
        findViewById(R.id.btn_save_profile).setOnClickListener(v -> save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, keeps the earlier pictureUri, so the previous
        // choice (or none) is what save uploads.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            pictureUri = data.getData();
        }
    }

    /**
     * Wraps one form value in a text/plain RequestBody, the value type of the map that both edit
     * calls take.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Reads the fields at click time, so every edit since onCreate is sent; the e-mail and
     * visibility wait for onSuccess.
     */
    private void save() {
        HashMap<String, RequestBody> body = new HashMap<>();
        body.put("first_name", text(etFirstName.getText().toString()));
        body.put("last_name", text(etLastName.getText().toString()));
        body.put("address", text(etAddress.getText().toString()));
        body.put("fitness_mantra", text(etMantra.getText().toString()));
        MyCallback<model.ProfileEditModel> callback = new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.PROFILE_EDIT);
        if (pictureUri == null) {
            RestService.getInstance(this).editProfile(body, callback);
            return;
        }
        // The whole picture is read into memory before the upload, and try-with-resources closes
        // the stream even when reading fails.
        try (InputStream in = getContentResolver().openInputStream(pictureUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            MultipartBody.Part file = MultipartBody.Part.createFormData("profile_pic", "profile_pic.jpg",
                    RequestBody.create(MediaType.parse("image/*"), bytes.toByteArray()));
            RestService.getInstance(this).editProfileWithImage(MyApplication.getInstance().getAuthToken(), body, file, callback);
        } catch (IOException | NullPointerException e) {
            // A stream that cannot be opened or read, including a null one, stops the save before
            // any request is sent, text fields included.
            tvMessage.setText(R.string.message_picture_unreadable);
        }
    }

    /**
     * Example: toggling the box and changing the address runs PROFILE_EDIT, then
     * PROFILE_VISIBILITY, then UPDATE_USER_EMAIL, then the toast; with neither changed,
     * PROFILE_EDIT alone closes the screen.
     */
    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Trimmed and compared without case, so a change only in letter case or surrounding spaces
        // is not sent.
        String newEmail = etEmail.getText().toString().trim();
        if (serviceMode == GlobalVariables.SERVICE_MODE.PROFILE_EDIT && cbPublic.isChecked() != isPubliclyVisible) {
            RestService.getInstance(this).changeProfileVisibility(MyApplication.getInstance().getAuthToken(),
                    new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.PROFILE_VISIBILITY), cbPublic.isChecked());
        } else if (serviceMode != GlobalVariables.SERVICE_MODE.UPDATE_USER_EMAIL && !newEmail.equalsIgnoreCase(email)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("email", newEmail);
            RestService.getInstance(this).updateUserEmail(params,
                    SharedDatabase.getInstance(this).getPreferenceValue("pk_value_of_user", 0),
                    MyApplication.getInstance().getHeaderMap(),
                    new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.UPDATE_USER_EMAIL));
        } else {
            // Only a confirmed update is written to preferences, and it is the trimmed text that
            // is stored.
            if (serviceMode == GlobalVariables.SERVICE_MODE.UPDATE_USER_EMAIL) {
                SharedDatabase.getInstance(this).setPreferenceValue("email", newEmail);
            }
            Toast.makeText(this, R.string.message_data_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        // Shows the error of whichever step failed; earlier steps stay done and the screen stays
        // open.
        tvMessage.setText(t.getMessage());
    }
}
