/*
 * Binds a caller-owned list of notifications to RecyclerView rows and reports taps through
 * OnNotificationRead. The adapter holds the caller's list itself, so removeItem and any outside
 * change act on the same list. The unread total handed to the listener is recounted from that list
 * on each tap. Nothing here changes an item's read flag, so a row stays bold until its data
 * changes and the adapter is notified.
 */
package notifications;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

import model.NotifyModel;

/**
 * Rows of NotificationFragment: the message and its time, unread ones in bold. A tap reports the
 * row's pk and how many unread notifications remain once it is read.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    public Activity activity;
    public List<NotifyModel.Result> notifications;
    public OnNotificationRead onNotificationRead;

    public NotificationAdapter(Activity activity, List<NotifyModel.Result> notifications, OnNotificationRead onNotificationRead) {
        this.activity = activity;
        this.notifications = notifications;
        this.onNotificationRead = onNotificationRead;
    }

    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
        NotifyModel.Result notification = notifications.get(position);
        holder.tvMessage.setText(notification.getMessage());
        holder.tvDate.setText(notification.getCreated());
        // Unread rows get a bold message and a visible dot. Read rows use INVISIBLE rather than
        // GONE, so the dot keeps its space and the text does not shift.
        holder.tvMessage.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.vUnread.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's current position at tap time rather than the bound one, which can
            // be stale after removeItem. NO_POSITION means the row no longer has a valid place in
            // the adapter.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || onNotificationRead == null) {
                return;
            }
            NotifyModel.Result tapped = notifications.get(pos);
            // The count passed is the unread total once this row is read: with 3 unread, tapping
            // an unread row reports 2, and tapping a read one reports 3.
            onNotificationRead.markNotificationRead(tapped.getPk(), unreadCount() - (tapped.isRead() ? 0 : 1));
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Removes the row at the position, as after a swipe that deletes it.
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored; notifyItemRemoved updates only that row instead of
        // rebinding the whole list.
        if (position >= 0 && position < notifications.size()) {
            notifications.remove(position);
            notifyItemRemoved(position);
        }
    }

    private int unreadCount() {
        int count = 0;
        for (NotifyModel.Result notification : notifications) {
            if (!notification.isRead()) {
                count++;
            }
        }
        return count;
    }

    public static class NotificationHolder extends RecyclerView.ViewHolder {

        public TextView tvMessage;
        public TextView tvDate;
        public View vUnread;

        public NotificationHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_notification_message);
            tvDate = itemView.findViewById(R.id.tv_notification_date);
            vUnread = itemView.findViewById(R.id.v_unread);
        }
    }

    public interface OnNotificationRead {
        void markNotificationRead(int pk, int unReadCount);
    }
}
