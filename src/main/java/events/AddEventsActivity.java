/*
 * Collects the first part of an event, checks it and passes it to EventMapActivity. The event
 * image is picked, cropped in ThumbnailFragment and saved to a file. Date and time fields are
 * filled by shared picker callbacks through selectedField. With an event_json extra, loadEvent
 * fills the form and editExtras. openEventMapScreen validates the form and sends editExtras along
 * with the form values.
 */
package events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import dashboard.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import utils.BaseActivity;

/**
 * First step of adding an event: title, description, start and end date and time, and an image
 * cropped square for the thumbnail. Next opens EventMapActivity with these values; given an
 * event_json extra (an event as the events API sends it) the screen edits that event instead.
 */
public class AddEventsActivity extends BaseActivity implements ThumbnailFragment.OnThumbnailCrop,
        TimePickerDialog.onTimeListener, DatePickerDialog.onCompleteListener {
    /**
     * When this extra is true, Back also starts MainActivity.
     */
    public static final String KEY_IS_FROM_SIDEMENU = "isFromSideMenu";
    /**
     * The request code that onActivityResult matches to recognise the gallery reply.
     */
    public static final int REQUEST_PICK_IMAGE = 200;
    /**
     * Read by EventMapActivity to choose between creating and editing.
     */
    public static boolean isEditEvent;

    public EditText edTitle, edDescription;
    public TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime;
    public ImageView ivEventImage;
    /**
     * The date or time field that the open picker fills.
     */
    public TextView selectedField;
    /**
     * The cropper that Back closes first; cleared when the crop ends or is cancelled.
     */
    @Nullable
    public Fragment currentFragment;
    /**
     * Null until a crop is saved; it is sent as the "filePath" extra even when null.
     */
    @Nullable
    public File file;
    /**
     * In edit mode, the event's stored values that EventMapActivity reads.
     */
    @NonNull
    public Bundle editExtras = new Bundle();

    /**
     * Turns a date as the events API sends it ("dd MMM yyyy") into the form used on these screens
     * ("yyyy-MM-dd"); text in another form is returned unchanged.
     */
    public static String changeDateFormat(String date) {
        try {
            // Locale.ENGLISH lets the month abbreviation parse whatever the device locale; a null
            // date throws here.
            Date value = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(date.trim());
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(value);
        } catch (ParseException e) {
            // Text that does not parse as "dd MMM yyyy" is shown as it came.
            return date;
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_screen_1);
        edTitle = findViewById(R.id.ed_event_title);
        edDescription = findViewById(R.id.ed_event_description);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndDate = findViewById(R.id.tv_end_date);
        tvEndTime = findViewById(R.id.tv_end_time);
        ivEventImage = findViewById(R.id.iv_event_image);
        TextView eventHeaderTitle = findViewById(R.id.event_type_header_title);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        tvStartDate.setOnClickListener(v -> openDatePicker(tvStartDate));
        tvEndDate.setOnClickListener(v -> openDatePicker(tvEndDate));
        tvStartTime.setOnClickListener(v -> openTimePicker(tvStartTime));
        tvEndTime.setOnClickListener(v -> openTimePicker(tvEndTime));
        ivEventImage.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
        findViewById(R.id.next_screen).setOnClickListener(v -> openEventMapScreen());

        String eventJson = getIntent().getStringExtra("event_json");
        // Being static, the flag holds the mode of the instance created last.
        isEditEvent = eventJson != null;
        eventHeaderTitle.setText(isEditEvent ? R.string.title_edit_event : R.string.title_create_event);
        if (isEditEvent)
            loadEvent(eventJson);
    }

    /**
     * Fills the form from the event and keeps the values that the second step shows. Start and end
     * come as "dd MMM yyyy hh:mm a".
     */
    private void loadEvent(String eventJson) {
        try {
            JSONObject event = new JSONObject(eventJson);
            edTitle.setText(event.optString("title"));
            edDescription.setText(event.optString("description"));
            String start = event.optString("start");
            String end = event.optString("end");
            // The first 11 characters are "dd MMM yyyy", the character at index 11 is the space,
            // and substring(12) is the "hh:mm a" part. A shorter string throws, and the catch
            // below leaves the rest of the form and editExtras unfilled.
            tvStartDate.setText(changeDateFormat(start.substring(0, 11)));
            tvStartTime.setText(start.substring(12));
            tvEndDate.setText(changeDateFormat(end.substring(0, 11)));
            tvEndTime.setText(end.substring(12));

            // org.json's optString turns a JSON null into the text "null", so nulls are mapped to
            // "" first.
            editExtras.putString(EventMapActivity.KEY_LATITUDE, event.isNull("lat") ? "" : event.optString("lat"));
            editExtras.putString(EventMapActivity.KEY_LONGITUDE, event.isNull("lng") ? "" : event.optString("lng"));
            editExtras.putString(EventMapActivity.KEY_LOCATION_ADDRESS1, event.optString("address1"));
            editExtras.putString(EventMapActivity.KEY_LOCATION_ADDRESS2, event.optString("address2"));
            editExtras.putString(EventMapActivity.KEY_RSVP_DATE, event.isNull("rsvp_deadline") ? "" : event.optString("rsvp_deadline"));
            editExtras.putString(EventMapActivity.KEY_MAX_CAPACITY, event.optString("capacity"));
            editExtras.putString("point_reward", event.isNull("point_reward") ? "" : event.optString("point_reward"));
            editExtras.putString("password", event.optString("password"));
            // optInt gives 0 for a missing pk, frequency or recurrence.
            editExtras.putInt("eventID", event.optInt("pk"));
            // A missing category becomes NO_CATEGORY, which AddDetailsFragment shows as no
            // selection.
            editExtras.putInt("categoryID", event.optInt("category", AddDetailsFragment.NO_CATEGORY));
            editExtras.putInt("frequencyID", event.optInt("frequency"));
            editExtras.putInt("recurrency_count", event.optInt("recurrence"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDatePicker(TextView field) {
        // Both pickers report through the shared callbacks below, so the field must be chosen
        // before the dialog opens.
        selectedField = field;
        DatePickerDialog.newInstance(0).show(getSupportFragmentManager(), "Calendar");
    }

    private void openTimePicker(TextView field) {
        selectedField = field;
        new TimePickerDialog(this).show();
    }

    @Override
    public void onComplete(String date) {
        selectedField.setText(date);
    }

    @Override
    public void onTimeComplete(String time) {
        selectedField.setText(time);
    }

    /**
     * Checks the form and opens the second step; the first failing check shows its message.
     */
    private void openEventMapScreen() {
        String title = edTitle.getText().toString().trim();
        String description = edDescription.getText().toString().trim();
        String startDate = tvStartDate.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endDate = tvEndDate.getText().toString();
        String endTime = tvEndTime.getText().toString();
        // Each branch stops at the first failure, so only one message shows per tap.
        if (title.isEmpty()) {
            edTitle.setError(getString(R.string.error_event_title));
        } else if (description.isEmpty()) {
            edDescription.setError(getString(R.string.error_event_description));
        } else if (startDate.isEmpty() || startTime.isEmpty() || endDate.isEmpty() || endTime.isEmpty()) {
            Toast.makeText(this, R.string.error_event_date_time, Toast.LENGTH_SHORT).show();
        } else if (!isBefore(startDate + " " + startTime, endDate + " " + endTime)) {
            Toast.makeText(this, R.string.error_event_end_before_start, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, EventMapActivity.class);
            // The stored edit values go in first; the form values below use other keys and so do
            // not overwrite them.
            if (isEditEvent)
                intent.putExtras(editExtras);
            intent.putExtra("eventTitle", title);
            intent.putExtra("eventDescription", description);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("filePath", file);
            intent.putExtra("coordinates_thumbnail", "");
            intent.putExtra("coordinates_detail", "");
            startActivity(intent);
        }
    }

    private static boolean isBefore(String start, String end) {
        // hh runs 1 to 12 with the AM/PM marker, so "12:30 AM" is just after midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
        try {
            return format.parse(start).before(format.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ThumbnailFragment fragment = ThumbnailFragment.newInstance();
            // commitNow adds the cropper at once, so it is attached before setImageUri runs on it.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_crop, fragment).commitNow();
            fragment.setImageUri(data.getData());
        }
    }

    /**
     * Keeps the cropped image as the event's image file, in the folder that EventMapActivity
     * empties once the event is saved.
     */
    @Override
    public void handleCropResult(CropImageView view, Uri uri, Bitmap bitmap, Exception error, Uri imageUri) {
        // Cleared first so Back no longer tries to remove the cropper, whatever the result.
        currentFragment = null;
        if (error != null) {
            Toast.makeText(this, String.format("%s %s ", getString(R.string.image_load_failed), error.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "RewardzImage");
        // If the external folder neither exists nor can be made, the app cache is used instead.
        if (!dir.isDirectory() && !dir.mkdirs())
            dir = getCacheDir();
        // A millisecond timestamp gives each crop its own name, so earlier crops are not
        // overwritten.
        File target = new File(dir, "event_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            // The cropped bitmap is preferred; without it the raw content is copied from uri, or
            // from imageUri when uri is null.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri != null ? uri : imageUri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                }
            }
            // file changes only after the write succeeds, so a failed save keeps the previous
            // image.
            file = target;
            ivEventImage.setImageURI(Uri.fromFile(target));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void thumbCancel() {
        currentFragment = null;
    }

    /**
     * Back closes an open cropper first; opened from the side menu, which finished the dashboard,
     * it returns to the dashboard.
     */
    @Override
    public void onBackPressed() {
        // An open cropper is removed and consumes the press, so the screen stays.
        if (currentFragment != null && currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            currentFragment = null;
            return;
        }
        // The dashboard is started before this screen finishes, so Back lands there.
        if (getIntent().getBooleanExtra(KEY_IS_FROM_SIDEMENU, false))
            startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
}
