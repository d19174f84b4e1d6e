// Stands in for play-services-places' AutocompleteFilter, which can't be had; no filter is used.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
