/*
 * Binds the outer list of challenge sections. Each row shows a category label and an inner
 * vertical list that ChallengeItemRVAdapter builds from that section's challenges. The list is
 * used by reference, so the count follows its current size.
 */
package dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.ihp.R;

import java.util.List;


//RecyclerView ka ADAPTER
public class ChallengesRecyclerViewAdapter extends RecyclerView.Adapter<ChallengesRecyclerViewAdapter.SectionViewHolder>
{

    public List<ChallengeListingFragment.DataModel> sectionModelArrayList;
    public Context context;

    public ChallengesRecyclerViewAdapter(Context context, List<ChallengeListingFragment.DataModel> sectionModelArrayList)
    {
        this.context = context;
        this.sectionModelArrayList = sectionModelArrayList;
    }

    @Override
    public int getItemCount()
    {
        return sectionModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position)
    {
        // Each bind creates a new layout manager and item adapter, so a recycled section row fully
        // replaces the challenges it showed before. Nested scrolling is off so the inner list
        // scrolls with the outer one rather than on its own.
        ChallengeListingFragment.DataModel dataItem = sectionModelArrayList.get(position);
        holder.sectionLabel.setText(dataItem.getCategoryName());
        holder.itemRecyclerView.setHasFixedSize(true);
        holder.itemRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.itemRecyclerView.setLayoutManager(layoutManager);
        ChallengeItemRVAdapter itemRecyclerViewAdapter = new ChallengeItemRVAdapter(context, dataItem.getListedChallenges());
        holder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflates adapter_challenge_listing, which holds the tvSection label and the rvChallenges
        // list that SectionViewHolder looks up.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_challenge_listing, viewGroup, false);
        return new SectionViewHolder(view);
    }

    //RecyclerView ka VIEWHOLDER
    public class SectionViewHolder extends RecyclerView.ViewHolder
    {

        public TextView sectionLabel;
        public RecyclerView itemRecyclerView;

        public SectionViewHolder(View view)
        {
            super(view);
            this.sectionLabel = view.findViewById(R.id.tvSection);
            this.itemRecyclerView =  view.findViewById(R.id.rvChallenges);
        }
    }
}
