// Stand-in for Google Places' AutocompleteFilter: narrows autocomplete predictions (no criteria are used).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
