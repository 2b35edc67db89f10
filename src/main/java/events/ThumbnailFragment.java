/*
 * Shows a square crop view for an event thumbnail and reports the outcome to the host activity,
 * which must be an AddEventsActivity that also implements OnThumbnailCrop. The host calls
 * setImageUri after the view exists. The image loads asynchronously, and onSetImageUriComplete
 * enables the crop button only when the load succeeds. Pressing crop starts an asynchronous crop
 * whose result comes back through onCropImageComplete, while cancel removes the fragment and calls
 * thumbCancel. Each crop result, including one from the cropper library's own activity, is
 * forwarded together with the URI last passed to setImageUri.
 */
package events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class ThumbnailFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    public CropImageView mCropImageView;
    public Button btnCrop, btnCancel;
    /**
     * Host callback, set in onAttach from the attaching context; a context that does not implement
     * OnThumbnailCrop fails there with ClassCastException.
     */
    public OnThumbnailCrop mOnCrop;
    public ProgressBar progressBar;
    /**
     * Last URI passed to setImageUri, sent back as the final argument of every handleCropResult
     * call; null until setImageUri runs.
     */
    public Uri imageUri;

    public interface OnThumbnailCrop {
        void handleCropResult(CropImageView view, Uri originalUri, Bitmap bitmap, Exception error, Uri imageUri);

        void thumbCancel();
    }

    @NonNull
    public static ThumbnailFragment newInstance() {
        return new ThumbnailFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the cropper library's activity are handled here, and the bitmap is
        // passed as null because this path carries only a URI.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            mOnCrop.handleCropResult(mCropImageView, result.getUri(), null, result.getError(), imageUri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((AddEventsActivity) this.getActivity()).setCurrentFragment(this);
        mOnCrop = (OnThumbnailCrop) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onCropImageComplete(CropImageView view, @NonNull CropImageView.CropResult result) {
        // Passes the cropped URI and bitmap of the crop result, plus the URI last given to
        // setImageUri.
        mOnCrop.handleCropResult(view, result.getUri(), result.getBitmap(), result.getError(), imageUri);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, @Nullable Exception error) {
        progressBar.setVisibility(View.GONE);
        // Crop stays disabled after a failed load, so getCroppedImageAsync can only be started on
        // an image that loaded without error.
        if (error == null)
            btnCrop.setEnabled(true);
        else {
            String message = String.format("%s %s ", getString(R.string.image_load_failed), error.getMessage());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropImageView = view.findViewById(R.id.cropImageView);
        btnCrop = view.findViewById(R.id.btn_crop);
        btnCancel = view.findViewById(R.id.btn_cancel);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);
        ((TextView) view.findViewById(R.id.tv_info)).setText(R.string.crop_thumbnail_image);
        btnCrop.setEnabled(false);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCropImageView.getCroppedImageAsync();
                // The fragment is removed right after the asynchronous crop is requested; the
                // result reaches the host through onCropImageComplete, not through this handler.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ThumbnailFragment.this).commit();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(ThumbnailFragment.this).commit();
                mOnCrop.thumbCancel();
            }
        });
    }

    /**
     * Must be called after onViewCreated, because progressBar and mCropImageView are null before
     * then and the first two lines would throw NullPointerException. The progress bar stays
     * visible until the load listener fires.
     */
    public void setImageUri(Uri imageUri) {
        progressBar.setVisibility(View.VISIBLE);
        mCropImageView.setImageUriAsync(imageUri);
        // Locks the crop frame to 1:1, so the resulting thumbnail is square.
        mCropImageView.setAspectRatio(1, 1);
        this.imageUri = imageUri;
    }
}
