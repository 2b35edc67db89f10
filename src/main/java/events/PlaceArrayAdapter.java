/*
 * Supplies place suggestions to an autocomplete view. The Filter calls getPredictions on its
 * worker thread, which blocks on the places service. publishResults then swaps mResultList on the
 * UI thread. getCount and getItem read that list instead of ArrayAdapter's own storage, so add or
 * clear on the adapter do not change what is shown. Until setGoogleApiClient is given a connected
 * client, every query yields no suggestions.
 */
package events;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Autocomplete suggestions from the places service for the text typed, biased to the given bounds;
 * each item keeps the place id that EventMapActivity resolves with getPlaceById.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    /**
     * When this is null or not connected, getPredictions returns an empty list without calling the
     * service.
     */
    public GoogleApiClient mGoogleApiClient;
    public AutocompleteFilter mPlaceFilter;
    public LatLngBounds mBounds;
    /**
     * Replaced as a whole by publishResults and never changed in place, so a list returned by an
     * earlier filtering pass is never modified.
     */
    @NonNull
    public List<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlaceArrayAdapter(@NonNull Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Runs on the filter's worker thread, so it may wait for the service's answer.
     */
    @NonNull
    private List<PlaceAutocomplete> getPredictions(@NonNull CharSequence constraint) {
        List<PlaceAutocomplete> resultList = new ArrayList<>();
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return resultList;
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // Waits up to 60 seconds. A result without a success status, such as after a timeout, adds
        // nothing, but the buffer is still released below.
        AutocompletePredictionBuffer predictions = results.await(60, TimeUnit.SECONDS);
        if (predictions.getStatus().isSuccess()) {
            for (AutocompletePrediction prediction : predictions) {
                // Passing null to getFullText means no style is applied to the matched part of the
                // text.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
        }
        // The buffer is released after the loop, so each suggestion keeps the id and text values
        // it was given rather than the prediction objects.
        predictions.release();
        return resultList;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves the count at 0, which makes publishResults invalidate
                // the view.
                if (constraint != null) {
                    List<PlaceAutocomplete> list = getPredictions(constraint);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the previous suggestions stay in mResultList, but the view is
                // told the data set is invalid.
                if (results != null && results.count > 0) {
                    // This unchecked cast holds because performFiltering above only ever stores a
                    // List of PlaceAutocomplete in values.
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * One suggestion: the place id and the text shown for it.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row, and a Filter's default conversion puts the
            // same string into the text field when a row is picked.
            return description.toString();
        }
    }
}
