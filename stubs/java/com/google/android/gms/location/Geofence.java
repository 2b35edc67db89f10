// Stand-in for Google Play services' Geofence: a circle around a place, watched for entering it.
package com.google.android.gms.location;

public final class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiration;

    Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expiration = builder.expiration;
    }

    public static final class Builder {
        String requestId;
        double latitude;
        double longitude;
        float radius;
        long expiration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            expiration = millis;
            return this;
        }

        /** Only entering is watched by the stand-in. */
        public Builder setTransitionTypes(int types) {
            return this;
        }

        /**
         * This builds without checks, whereas Play services throws IllegalArgumentException when
         * the request id, region, transition types or expiration was not set.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
