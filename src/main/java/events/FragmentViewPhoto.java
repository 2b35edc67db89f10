/*
 * Displays one photo and its caption from a list that the host activity already holds, chosen by a
 * position argument. The close button pops the parent back stack. The boolean argument decides
 * which activity type the host is cast to, so the fragment must be added to that kind of activity
 * or the cast fails. The event key is stored in the arguments but not read here.
 */
package events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import java.util.List;

import checkin.EventDetailViewActivity;

import model.EventPhotoResult;

import utilities.ImageUtility;

/**
 * Shows one event photo over the host screen. The photos are those already loaded by the host:
 * EventDetailViewActivity's strip when isFromEventDetail, otherwise ActivityEventGallery's grid.
 */
public class FragmentViewPhoto extends Fragment {
    public static final String KEY_POSITION = "position";
    public static final String KEY_EVENT_PK = "event_pk";
    public static final String KEY_IS_FROM_EVENT_DETAIL = "isFromEventDetail";

    @NonNull
    public static FragmentViewPhoto newInstance(int position, String eventPk, boolean isFromEventDetail) {
        FragmentViewPhoto fragment = new FragmentViewPhoto();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        bundle.putString(KEY_EVENT_PK, eventPk);
        bundle.putBoolean(KEY_IS_FROM_EVENT_DETAIL, isFromEventDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivPhoto = view.findViewById(R.id.iv_photo);
        TextView tvCaption = view.findViewById(R.id.tv_caption);
        // Popping only removes this fragment if the transaction that added it was put on the back
        // stack.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());

        List<EventPhotoResult> photos = requireArguments().getBoolean(KEY_IS_FROM_EVENT_DETAIL)
                ? ((EventDetailViewActivity) requireActivity()).eventImagesList
                : ((ActivityEventGallery) requireActivity()).eventImagesList;
        int position = requireArguments().getInt(KEY_POSITION);
        // A position outside the host's list leaves the layout's default image and caption, for
        // example when the list shrank after the fragment was created.
        if (position < 0 || position >= photos.size())
            return;
        EventPhotoResult photo = photos.get(position);
        tvCaption.setText(photo.getCaption());
        // The image loads only when ImageUtility accepts the activity. The same drawable is shown
        // while loading and when loading fails.
        if (ImageUtility.isValidContextForGlide(requireActivity()))
            Glide.with(this).load(photo.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.rewarddetail_defaultimage).error(R.drawable.rewarddetail_defaultimage))
                    .into(ivPhoto);
    }
}
