// Stand-in for Google Places' Places entry point: no place search service stands behind it, so searches find the places of a list loaded into it (stubs/places.json).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

        /** Loads the places that searches by name or address find: a JSON list of id, name, address, lat and lng. */
        public synchronized void load(File file) throws IOException {
            places.clear();
            for (JsonElement element : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                LatLng position = new LatLng(row.get("lat").getAsDouble(), row.get("lng").getAsDouble());
                places.put(row.get("id").getAsString(), new Place() {
                    public CharSequence getName() {
                        return row.get("name").getAsString();
                    }

                    public CharSequence getAddress() {
                        return row.get("address").getAsString();
                    }

                    public LatLng getLatLng() {
                        return position;
                    }
                });
            }
        }

        /**
         * Bounds and filter are ignored. A prediction is any loaded place whose "name, address"
         * text contains the query, ignoring case; for example, the query "main st" finds "Cafe, 12
         * Main St".
         */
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

                        // The match style is ignored, so no span marks the matched text, unlike
                        // Google Places.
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
