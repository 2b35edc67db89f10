// Stand-in for Google Play services' LocationRequest: how often, how accurately and how long fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Priority defaults to high accuracy, whereas Play services' LocationRequest.create() defaults
     * to balanced power accuracy.
     */
    int priority = PRIORITY_HIGH_ACCURACY;
    long fastestIntervalMillis;
    int numUpdates = Integer.MAX_VALUE;
    long expirationDurationMillis = Long.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestIntervalMillis = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDurationMillis = millis;
        return this;
    }
}
