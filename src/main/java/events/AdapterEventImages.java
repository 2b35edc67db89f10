/*
 * Binds event photo thumbnails with Glide. A placeholder is shown while a photo loads or when it
 * fails. Taps on the image and on the delete icon go to the host activity through
 * onEventImageClickListener with the row's current position. The delete icon is visible only when
 * canDelete is set.
 */
package events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import java.util.List;

import model.EventPhotoResult;

import utilities.ImageUtility;

/**
 * Event photos as thumbnails; a tap reports the position to the host, and with canDelete the delete
 * icon reports it for deletion.
 */
public class AdapterEventImages extends RecyclerView.Adapter<AdapterEventImages.ViewHolder> {
    public Context mContext;
    public List<EventPhotoResult> list;
    /**
     * When false the delete icon is hidden, so deleteImage cannot be reached from the grid.
     */
    public boolean canDelete;
    /**
     * Cast from the context, so constructing the adapter with a context that lacks the interface
     * throws ClassCastException.
     */
    public onEventImageClickListener mListener;

    public interface onEventImageClickListener {
        void passPosition(int position);

        void deleteImage(int position);
    }

    public AdapterEventImages(Context mContext, List<EventPhotoResult> list, boolean canDelete) {
        this.mContext = mContext;
        this.list = list;
        this.canDelete = canDelete;
        // The context must implement onEventImageClickListener.
        mListener = (onEventImageClickListener) mContext;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide is skipped for a context that ImageUtility rejects, so the view keeps whatever it
        // showed before.
        if (ImageUtility.isValidContextForGlide(mContext)) {
            Glide.with(mContext).load(list.get(position).getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.rewarddetail_defaultimage).error(R.drawable.rewarddetail_defaultimage))
                    .into(holder.ivEventImage);
        }
        holder.ivDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        // The position is read at tap time, so it stays right after inserts or removals above the
        // row; a row already removed reports RecyclerView.NO_POSITION (-1).
        holder.ivEventImage.setOnClickListener(view -> mListener.passPosition(holder.getAdapterPosition()));
        holder.ivDelete.setOnClickListener(view -> mListener.deleteImage(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_event_image, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivEventImage, ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ivEventImage = itemView.findViewById(R.id.iv_event_image);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
