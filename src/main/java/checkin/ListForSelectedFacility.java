/*
 * Fetches the facilities of one category, or of all categories in search mode, and lets the user
 * check in at one. loadFacilities runs on create and on each search tap, sending the text in the
 * search box; checkIn sends the facility's pk. Both replies reach the same onSuccess, which tells
 * them apart by SERVICE_MODE, so only a facility-list reply replaces the list. The inner adapter
 * wires each row to checkIn and to MapActivity.
 */
package checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.evvario.ihp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.FacilityByCategoryModel;
import model.FacilityCheckInModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

/**
 * The facilities of one category. Extras: isSearch, type, category_position (the category's pk as
 * text) and category_name. The search box narrows the list by name (isSearch searches every
 * category); a tap on a facility shows it on the map, and its button checks in.
 */
public class ListForSelectedFacility extends BaseActivity implements RestCallback {
    public boolean isSearch;
    public String type, categoryPk, categoryName;
    public EditText etSearch;
    public RecyclerView rvFacilities;
    public TextView tvNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_for_selected_facility);
        isSearch = getIntent().getBooleanExtra("isSearch", false);
        type = getIntent().getStringExtra("type");
        // The category key comes from the category_position extra and is sent unchanged as the
        // category parameter.
        categoryPk = getIntent().getStringExtra("category_position");
        categoryName = getIntent().getStringExtra("category_name");
        ((TextView) findViewById(R.id.tv_title)).setText(categoryName);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        etSearch = findViewById(R.id.et_search);
        tvNoData = findViewById(R.id.tv_no_data);
        rvFacilities = findViewById(R.id.rv_facilities);
        rvFacilities.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_search).setOnClickListener(v -> loadFacilities());
        // The first load runs with an empty search box, so it sends an empty search value.
        loadFacilities();
    }

    public void loadFacilities() {
        Map<String, String> params = new HashMap<>();
        // Leaving out the category is what widens a search to every category; the search value is
        // sent in both modes.
        if (!isSearch) {
            params.put("category", categoryPk);
        }
        params.put("search", etSearch.getText().toString().trim());
        RestService.getInstance(this).getFacilityByCategory(MyApplication.getInstance().getAuthToken(), params,
                new MyCallback<FacilityByCategoryModel>(this, this, true, GlobalVariables.SERVICE_MODE.CATEGORY_FACILITY));
    }

    public void checkIn(FacilityByCategoryModel.Result facility) {
        Map<String, String> params = new HashMap<>();
        // Only the facility's pk is sent; its name and location are not part of the request.
        params.put("facility", String.valueOf(facility.getPk()));
        RestService.getInstance(this).doFacilityCheckIn(MyApplication.getInstance().getAuthToken(), params,
                new MyCallback<FacilityCheckInModel>(this, this, true, GlobalVariables.SERVICE_MODE.FACILITY_CHECKIN));
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // A reply that arrives while the activity is finishing, or that has no body, is dropped in
        // both modes.
        if (isFinishing() || response.body() == null)
            return;
        // A check-in reply shows the points it returns and leaves the list untouched; any other
        // mode is read as a facility list.
        if (serviceMode == GlobalVariables.SERVICE_MODE.FACILITY_CHECKIN) {
            Toast.makeText(this, getString(R.string.message_facility_checked_in, ((FacilityCheckInModel) response.body()).getPoints()), Toast.LENGTH_LONG).show();
            return;
        }
        List<FacilityByCategoryModel.Result> facilities = ((FacilityByCategoryModel) response.body()).getResults();
        // Each list reply builds a fresh adapter, replacing the earlier rows.
        rvFacilities.setAdapter(new FacilityAdapter(facilities));
        tvNoData.setVisibility(facilities.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        if (!isFinishing())
            Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Inner rather than static, so rows can call the activity's checkIn, getString and
     * startActivity.
     */
    class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.Holder> {
        final List<FacilityByCategoryModel.Result> facilities;

        FacilityAdapter(List<FacilityByCategoryModel.Result> facilities) {
            this.facilities = facilities;
        }

        @Override
        public int getItemCount() {
            return facilities.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_facility, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FacilityByCategoryModel.Result facility = facilities.get(position);
            holder.tvName.setText(facility.getName());
            holder.tvAddress.setText(facility.getAddress());
            holder.tvPoints.setText(getString(R.string.label_facility_points, facility.getPoints()));
            // The lambda captures this row's facility, so a recycled holder gets a new listener on
            // every bind.
            holder.btnCheckIn.setOnClickListener(v -> checkIn(facility));
            // Tapping the row itself, rather than its button, opens the map with the facility's
            // coordinates and its address as the area extra.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(ListForSelectedFacility.this, MapActivity.class)
                    .putExtra("latitude", facility.getLatitude())
                    .putExtra("longitude", facility.getLongitude())
                    .putExtra("area", facility.getAddress())));
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName, tvAddress, tvPoints;
            final View btnCheckIn;

            Holder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_facility_name);
                tvAddress = view.findViewById(R.id.tv_facility_address);
                tvPoints = view.findViewById(R.id.tv_facility_points);
                btnCheckIn = view.findViewById(R.id.btn_facility_checkin);
            }
        }
    }
}
