// Stand-in for Google Places' PlaceBuffer: the places found by a lookup.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer {
    private final Status status;
    private final List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    public CharSequence getAttributions() {
        // This is always null here, whereas Google Places returns the attributions text to display
        // when there is any.
        return null;
    }
}
