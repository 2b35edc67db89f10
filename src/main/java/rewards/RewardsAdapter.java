/*
 * Shows a caller-owned list of two-string rows, a name and a points line, and routes every row's
 * tap to one shared listener. The row index is stored as the item view's tag at bind time. The
 * listener maps that index back to its own parallel data, as RewardsFragment does with its pks
 * list.
 */
package rewards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;

/**
 * Rows of the rewards list: each a name and a line of points; a tap reaches the listener with the
 * row's position as the view's tag.
 */
public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.Holder> {
    private final List<String[]> rows;
    private final View.OnClickListener listener;

    public RewardsAdapter(List<String[]> rows, View.OnClickListener listener) {
        this.rows = rows;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(rows.get(position)[0]);
        holder.tvPoints.setText(rows.get(position)[1]);
        // Set again on every bind, so after notifyDataSetChanged a recycled view carries its new
        // position, not an old one.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName, tvPoints;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_reward_name);
            tvPoints = view.findViewById(R.id.tv_reward_points);
        }
    }
}
