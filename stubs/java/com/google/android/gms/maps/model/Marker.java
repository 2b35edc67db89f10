// Stand-in for Google Maps' Marker: a marker on the map, which it can be removed from.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> onRemove;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }

    @Override
    public String toString() {
        return title + " (" + snippet + ") at " + position;
    }
}
