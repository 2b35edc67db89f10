/*
 * Shows an event's photos in a three-column grid. The photos are fetched from the server and
 * deleted there on request. onCreate requests the first page, and each successful page is appended
 * to eventImagesList, which the adapter shares. The next page is then requested until no next URL
 * is given. A tap opens FragmentViewPhoto over the grid. A delete records the position in
 * deletedPosition and removes that row only once the server confirms.
 */
package events;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.EventPhoto;
import model.EventPhotoResult;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.StringUtility;

import utils.BaseActivity;

/**
 * All photos of the event whose pk (an int extra) is given, page after page from event_galleries/;
 * a tap shows the photo, the delete icon removes it.
 */
public class ActivityEventGallery extends BaseActivity implements RestCallback, AdapterEventImages.onEventImageClickListener {
    /**
     * A missing pk extra reads as 0.
     */
    public int eventPk;
    @NonNull
    public List<EventPhotoResult> eventImagesList = new ArrayList<>();
    public AdapterEventImages adapter;
    public TextView tvNoPhotos;
    /**
     * -1 means no delete is awaiting a reply.
     */
    public int deletedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallery);
        eventPk = getIntent().getIntExtra("pk", 0);
        tvNoPhotos = findViewById(R.id.tv_no_photos);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        RecyclerView rvGallery = findViewById(R.id.rv_gallery);
        rvGallery.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter holds this same list instance, so changes to eventImagesList appear after a
        // notify call.
        adapter = new AdapterEventImages(this, eventImagesList, true);
        rvGallery.setAdapter(adapter);

        HashMap<String, Integer> map = new HashMap<>();
        map.put("event_pk", eventPk);
        RestService.getInstance(this).getEventGallery(map, new MyCallback<EventPhoto>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_GALLERY));
    }

    @Override
    public void passPosition(int position) {
        // The photo view is added on top of the grid and put on the back stack, so Back returns to
        // the grid.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, FragmentViewPhoto.newInstance(position, String.valueOf(eventPk), false))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void deleteImage(int position) {
        // Only one pending position is kept; a second delete before the first reply replaces it.
        deletedPosition = position;
        HashMap<String, Integer> map = new HashMap<>();
        // The server identifies the image by its pk, read while the row is still in the list.
        map.put("image_id", eventImagesList.get(position).getPk());
        RestService.getInstance(this).deleteEventImage(eventPk, map, new MyCallback<String>(this, this, true, GlobalVariables.SERVICE_MODE.DELETE_EVENT_IMAGE));
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {
            case EVENT_GALLERY:
                EventPhoto eventPhoto = (EventPhoto) response.body();
                // A body or results list that is null adds nothing and stops the paging.
                if (eventPhoto != null && eventPhoto.getResults() != null) {
                    eventImagesList.addAll(eventPhoto.getResults());
                    adapter.notifyDataSetChanged();
                    // Later pages are fetched one after another until the server gives no next URL.
                    if (StringUtility.isNotNullOrEmpty(eventPhoto.getNext()))
                        RestService.getInstance(this).getEventGallery(eventPhoto.getNext(), new MyCallback<EventPhoto>(this, this, false, GlobalVariables.SERVICE_MODE.EVENT_GALLERY));
                }
                break;
            case DELETE_EVENT_IMAGE:
                // The check guards against a position that is no longer in the list, such as -1
                // from a row that was already removed.
                if (deletedPosition >= 0 && deletedPosition < eventImagesList.size()) {
                    eventImagesList.remove(deletedPosition);
                    adapter.notifyItemRemoved(deletedPosition);
                }
                // Reset after every delete reply, so a stale position is never reused.
                deletedPosition = -1;
                break;
        }
        // Runs after both kinds of reply, so the empty text follows the list after loads and
        // deletes.
        tvNoPhotos.setVisibility(eventImagesList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        // A failed first load leaves the list empty, so the empty text shows.
        tvNoPhotos.setVisibility(eventImagesList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
