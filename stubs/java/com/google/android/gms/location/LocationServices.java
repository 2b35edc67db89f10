// Stand-in for Google Play services' LocationServices: fused location, geofences and settings checks served by the platform LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final Fused FusedLocationApi = new Fused();
    public static final SettingsCheck SettingsApi = new SettingsCheck();
    public static final Geofencing GeofencingApi = new Geofencing();

    private LocationServices() {
    }

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class Fused {
        private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

        /** The newest last known fix of any enabled provider, or null when there is none. */
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            try {
                LocationManager manager = manager(client);
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return best;
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = manager(client);
            // Only GPS, or network when GPS is off, is used, and the request's priority is
            // ignored; the fastest interval becomes the platform's minimum time between fixes.
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                return new PendingResult<>(new Status(8502, "No location provider is enabled", null));
            }
            removeLocationUpdates(client, listener);
            int[] left = {request.numUpdates};
            android.location.LocationListener forward = location -> {
                listener.onLocationChanged(location);
                if (--left[0] <= 0) {
                    removeLocationUpdates(client, listener);
                }
            };
            try {
                manager.requestLocationUpdates(provider, request.fastestIntervalMillis, 0f, forward, Looper.getMainLooper());
            } catch (SecurityException e) {
                return new PendingResult<>(new Status(8, e.getMessage(), null));
            }
            active.put(listener, forward);
            if (request.expirationDurationMillis != Long.MAX_VALUE) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (active.get(listener) == forward) {
                        removeLocationUpdates(client, listener);
                    }
                }, request.expirationDurationMillis);
            }
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = active.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
            return new PendingResult<>(new Status(0));
        }
    }

    /** Geofences become the platform LocationManager's proximity alerts, which send the intent on entering. */
    public static final class Geofencing {
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            try {
                for (Geofence geofence : request.getGeofences()) {
                    // The geofence's request id is not passed on, so the platform sends its
                    // proximity alert extras in the intent rather than Play services' geofencing
                    // event data.
                    manager(client).addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius, geofence.expiration, intent);
                }
            } catch (SecurityException e) {
                return new PendingResult<>(new Status(1004, e.getMessage(), null));
            }
            return new PendingResult<>(new Status(0));
        }
    }

    /** Settings are met while GPS or network location is on; otherwise the resolution opens the location settings screen. */
    public static final class SettingsCheck {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = manager(client);
            // The request is not consulted, whereas Play services judges the settings against the
            // location requests it holds.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
            }
            PendingIntent open = PendingIntent.getActivity(client.getContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return new PendingResult<>(new LocationSettingsResult(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", open)));
        }
    }
}
