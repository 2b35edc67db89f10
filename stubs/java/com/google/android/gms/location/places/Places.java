// Stand-in for Google Places' Places entry point: no place search service stands behind it, so searches find only the places given to it.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoData GeoDataApi = new GeoData();

    private Places() {
    }

    public static final class GeoData {
        private final Map<String, Place> places = new LinkedHashMap<>();

        /** Gives the stand-in a place that searches by name or address then find. */
        public synchronized void give(String placeId, Place place) {
            places.put(placeId, place);
        }

        public synchronized PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                                   LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> found = new ArrayList<>();
            String text = query.toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Place> entry : places.entrySet()) {
                String id = entry.getKey();
                String full = entry.getValue().getName() + ", " + entry.getValue().getAddress();
                if (full.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(new AutocompletePrediction() {
                        public String getPlaceId() {
                            return id;
                        }

                        public CharSequence getFullText(CharacterStyle matchStyle) {
                            return full;
                        }
                    });
                }
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), found));
        }

        public synchronized PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<>();
            for (String id : placeIds) {
                if (places.containsKey(id)) {
                    found.add(places.get(id));
                }
            }
            return new PendingResult<>(found.isEmpty() ? new PlaceBuffer(new Status(9011, "Place not found", null), Collections.emptyList())
                    : new PlaceBuffer(new Status(0), found));
        }
    }
}
