/*
 * Keeps a list of rewards that have coordinates and registers one enter-only geofence per reward
 * with location services. watch replaces that list. It either registers at once, when the client
 * is connected, or starts connecting, in which case onConnected does the registering. Each
 * geofence fires a PendingIntent that opens LocalRewardDetailActivity for that reward's pk.
 */
package rewards;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import fragment.LocalRewardDetailActivity;
import model.AllRewardsModel;

/**
 * Holds the location services client through which the rewards' places are watched as geofences;
 * MyApplication creates one at start. Entering a reward's place opens that reward.
 */
public class GoogleApiGeofenceHelper implements GoogleApiClient.ConnectionCallbacks {
    public Context context;
    public GoogleApiClient googleApiClient;
    /** The rewards with a place, watched once the client is connected. */
    public final List<AllRewardsModel.Reward> watched = new ArrayList<>();

    public GoogleApiGeofenceHelper(@NonNull Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
    }

    /** Watches the places of the given rewards (those without one are left out). */
    public void watch(@NonNull List<? extends AllRewardsModel.Reward> rewards) {
        watched.clear();
        for (AllRewardsModel.Reward reward : rewards) {
            // Rewards lacking either coordinate are skipped, because a circular region needs both.
            if (reward.getLatitude() != null && reward.getLongitude() != null) {
                watched.add(reward);
            }
        }
        if (googleApiClient.isConnected()) {
            addGeofences();
        } else {
            googleApiClient.connect();
        }
    }

    private void addGeofences() {
        for (AllRewardsModel.Reward reward : watched) {
            // One request per reward, with the pk as request id, never expiring and triggering
            // only on entry.
            GeofencingRequest request = new GeofencingRequest.Builder().addGeofence(new Geofence.Builder()
                    .setRequestId(String.valueOf(reward.getPk()))
                    .setCircularRegion(reward.getLatitude(), reward.getLongitude(), reward.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build()).build();
            // The context may not be an Activity, and starting an activity from any other context
            // requires NEW_TASK. isFromPush is an extra that the plain list tap does not set.
            Intent intent = new Intent(context, LocalRewardDetailActivity.class)
                    .putExtra("pk", reward.getPk())
                    .putExtra("isFromPush", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the pk as request code keeps a separate PendingIntent per reward. With one
            // shared code, FLAG_UPDATE_CURRENT would overwrite the extras. FLAG_MUTABLE lets
            // location services add the event details to the intent.
            LocationServices.GeofencingApi.addGeofences(googleApiClient, request, PendingIntent.getActivity(context, reward.getPk(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after every connection, so the current watched list gets registered.
        addGeofences();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
