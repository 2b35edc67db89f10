/*
 * Plots the rewards on a Google map once both the map and the reward list have arrived. onCreate
 * starts two independent asynchronous steps, the map fragment's getMapAsync and the REWARDS
 * request, and either may finish first. onMapReady and onSuccess each store their half and call
 * showPlaces, which does nothing until both halves are set, so drawing happens after the later of
 * the two. A failed request only shows a toast and leaves the map empty.
 */
package rewards;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.evvario.ihp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AllRewardsModel;
import model.RewardsModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

/**
 * The rewards' places on a map, one marker each; the application's GoogleApiGeofenceHelper
 * watches the same places.
 */
public class RewardzOnMapActivity extends BaseActivity implements OnMapReadyCallback, RestCallback {
    /**
     * Set by onMapReady and null until then, which showPlaces checks.
     */
    public GoogleMap googleMap;
    /**
     * Set from the REWARDS reply in onSuccess and null until then.
     */
    public List<AllRewardsModel.Reward> rewards;
    /**
     * Every marker showPlaces adds, in reward order; its size tells whether a marker is the first
     * one placed.
     */
    public final List<Marker> markers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardz_on_map);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // MyCallback routes the reply to onSuccess or onFailure with mode REWARDS; the empty map
        // sends no extra parameters.
        RestService.getInstance(this).getRewards(MyApplication.getInstance().getAuthToken(), new HashMap<>(),
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.REWARDS));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        showPlaces();
    }

    private void showPlaces() {
        // Reached from both callbacks, so whichever comes first returns here and the second one
        // draws.
        if (googleMap == null || rewards == null) {
            return;
        }
        for (AllRewardsModel.Reward reward : rewards) {
            // A reward missing either coordinate gets no marker and does not count as the first
            // one.
            if (reward.getLatitude() == null || reward.getLongitude() == null) {
                continue;
            }
            LatLng place = new LatLng(reward.getLatitude(), reward.getLongitude());
            markers.add(googleMap.addMarker(new MarkerOptions().position(place).title(reward.getName())
                    .snippet(reward.getPlace() + ", " + getString(R.string.label_reward_points, reward.getPoints()))));
            // The camera follows the first marker actually placed: if reward 0 lacks a latitude
            // and reward 1 has coordinates, the camera centres on reward 1 and then zooms to level
            // 13.
            if (markers.size() == 1) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(place));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
            }
        }
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // A null body leaves rewards null, so nothing is drawn or watched.
        if (response.body() == null) {
            return;
        }
        rewards = ((RewardsModel) response.body()).getResults();
        MyApplication.getInstance().getGeofenceGoogleApiHelper().watch(rewards);
        showPlaces();
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
