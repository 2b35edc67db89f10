/*
 * Shows facility categories as cards, each with its name in upper case and an image loaded by
 * Glide, and reports card taps to the hosting Context through OnFacilityNameClick.
 */
package checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvario.ihp.R;

import java.util.List;

import model.FacilityCategoryModel;


import utilities.ImageUtility;

public class CheckInCustomListAdapter extends RecyclerView.Adapter<CheckInCustomListAdapter.ViewHolder> {
    public Context mContext;
    public List<FacilityCategoryModel.Result> list;
    public FacilityClickListener.OnFacilityNameClick clickListener;

    public CheckInCustomListAdapter(Context mContext, List<FacilityCategoryModel.Result> list) {
        this.mContext = mContext;
        this.list = list;
        // The constructor casts the context to the click interface, so a host that does not
        // implement OnFacilityNameClick throws ClassCastException here.
        clickListener = (FacilityClickListener.OnFacilityNameClick) mContext;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FacilityCategoryModel.Result result= list.get(position);
        holder.tvFacilityName.setText(result.getName().toUpperCase());
        // Glide loads only when ImageUtility accepts the context. The same default drawable serves
        // as both placeholder and error image.
        if (ImageUtility.isValidContextForGlide(mContext)) {
            Glide.with(mContext).load(result.getImg())
            .apply(new RequestOptions().placeholder(R.drawable.rewarddetail_defaultimage).error(R.drawable.rewarddetail_defaultimage))
            .into(holder.ivFacility);
        }

        // The listener passes the pk and name of the row at the position captured when this holder
        // was bound.
        holder.cvParent.setOnClickListener(view-> clickListener.passData(list.get(position).getPk(),list.get(position).getName()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_facility_name_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFacilityName;
        public ImageView ivFacility;
        public CardView cvParent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFacilityName = itemView.findViewById(R.id.tv_facility_name);
            ivFacility= itemView.findViewById(R.id.iv_facility);
            cvParent=itemView.findViewById(R.id.cv_parent);
        }
    }
}
