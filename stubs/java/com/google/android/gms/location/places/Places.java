// Stand-in for Google Places' Places entry point: no place search service stands behind it, so searches find nothing.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoData GeoDataApi = new GeoData();

    private Places() {
    }

    public static final class GeoData {
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                      LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), Collections.emptyList()));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<>(new PlaceBuffer(new Status(9011, "Place not found", null), Collections.emptyList()));
        }
    }
}
