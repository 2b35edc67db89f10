package rewards;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Holds the location services client through which the rewards' places are watched as geofences;
 * MyApplication creates one at start.
 */
public class GoogleApiGeofenceHelper {
    public Context context;
    public GoogleApiClient googleApiClient;

    public GoogleApiGeofenceHelper(@NonNull Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
    }
}
