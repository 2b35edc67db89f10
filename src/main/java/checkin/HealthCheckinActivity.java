/*
 * Loads the facility categories when the view is created and lists them in a RecyclerView, showing
 * a no-data line when the list is empty. The reply returns through onSuccess or onFailure, and
 * both check isAdded first because the reply can arrive after the fragment is detached. Row taps
 * are handled by CheckInCustomListAdapter, which receives the activity.
 */
package checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.evvario.ihp.R;

import model.FacilityCategoryModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Health check-in: the facility categories; a tap reaches the host activity, which must implement
 * FacilityClickListener.OnFacilityNameClick.
 */
public class HealthCheckinActivity extends Fragment implements RestCallback {
    public RecyclerView rvCategories;
    public TextView tvNoData;

    @NonNull
    public static HealthCheckinActivity newInstance() {
        return new HealthCheckinActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_checkin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCategories = view.findViewById(R.id.rv_categories);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rvCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request runs on every onViewCreated, so coming back to this fragment fetches the
        // list again.
        RestService.getInstance(getActivity()).getCategories(MyApplication.getInstance().getAuthToken(),
                new MyCallback<FacilityCategoryModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.CATEGORIES));
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        FacilityCategoryModel model = (FacilityCategoryModel) response.body();
        // A null body leaves the list and the no-data line unchanged.
        if (!isAdded() || model == null)
            return;
        // A new adapter for each reply replaces the old rows completely.
        rvCategories.setAdapter(new CheckInCustomListAdapter(getActivity(), model.getResults()));
        tvNoData.setVisibility(model.getResults().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        // Errors go to a toast, and the no-data line is not changed.
        if (isAdded())
            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
